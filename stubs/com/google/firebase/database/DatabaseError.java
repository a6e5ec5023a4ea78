// Stand-in for Firebase Realtime Database's DatabaseError (the reason a listener or write was cancelled).
package com.google.firebase.database;

public class DatabaseError {

    public static final int DISCONNECTED = -4;
    public static final int PERMISSION_DENIED = -3;
    public static final int OPERATION_FAILED = -2;
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;
    private final String details;

    private DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details == null ? "" : details;
    }

    /**
     * Other codes get the unknown-error message here, though Firebase names more codes.
     */
    public static DatabaseError fromCode(int code) {
        switch (code) {
            case DISCONNECTED:
                return new DatabaseError(code, "The operation had to be aborted due to a network disconnect.", null);
            case PERMISSION_DENIED:
                return new DatabaseError(code, "Permission denied", null);
            case OPERATION_FAILED:
                return new DatabaseError(code, "The server indicated that this operation failed", null);
            default:
                return new DatabaseError(code, "An unknown error occurred", null);
        }
    }

    /**
     * Firebase gives its user-code-exception code and the stack trace; here, UNKNOWN_ERROR and e's
     * message.
     */
    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(UNKNOWN_ERROR, "User code called from the Firebase Database runloop threw an exception:\n"
                + e.getMessage(), String.valueOf(e));
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
