package savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle

/**
 * Controller for [SavedStateRegistry].
 */
class SavedStateRegistryController
    /**
     * Instances are made only through create, so each owner gets its own controller.
     */
    private constructor(
        private val owner: SavedStateRegistryOwner
    ) {
        val savedStateRegistry = SavedStateRegistry()

        private var attached: Boolean = false

        fun performAttach() {
            val lifecycle = owner.lifecycle
            // Attaching after the owner leaves INITIALIZED throws IllegalStateException, because
            // the observer and registry must see the lifecycle from its start.
            check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
                ("Restarter must be created only during owner's initialization stage")
            }
            lifecycle.addObserver(RestoreObserver(owner))
            savedStateRegistry.attach(lifecycle)
            // Set last so performRestore attaches only once; attaching twice would add a second
            // RestoreObserver.
            attached = true
        }

        /**
         * Restores the registry from [savedState], attaching it to the owner first if that
         * has not happened yet.
         *
         * Restoring is only allowed before [owner] reaches [Lifecycle.State.STARTED].
         *
         * @param savedState
         */
        fun performRestore(savedState: Bundle?) {
            if (!attached) {
                performAttach()
            }
            val lifecycle = owner.lifecycle
            // Restoring at STARTED or later throws IllegalStateException; restore must finish
            // before the owner starts.
            check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                ("performRestore cannot be called when owner is " + lifecycle.currentState)
            }
            savedStateRegistry.performRestore(savedState)
        }

        /**
         * Saves the registry's state into [outBundle].
         */
        fun performSave(outBundle: Bundle) {
            savedStateRegistry.performSave(outBundle)
        }

        companion object Factory {
            @JvmStatic
            fun create(owner: SavedStateRegistryOwner): SavedStateRegistryController {
                return SavedStateRegistryController(owner)
            }
        }
    }
