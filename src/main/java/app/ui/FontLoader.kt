/*
 * Loads a single bold font from the app assets and either returns it or sets it on a Button,
 * TextView or EditText. Each call builds a new Typeface from the asset, with nothing cached. The
 * two getters behave identically.
 */
package app.ui

import android.content.Context
import android.graphics.Typeface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

object FontLoader {
    fun getBoldTypeface(context: Context): Typeface {
        return Typeface.createFromAsset(context.assets, "fonts/BalsamiqSans-Bold.ttf")
    }

    fun createBoldTypeface(context: Context): Typeface {
        return Typeface.createFromAsset(context.assets, "fonts/BalsamiqSans-Bold.ttf")
    }

    fun applyBoldFontToButton(button: Button, context: Context) {
        button.typeface = Typeface.createFromAsset(context.assets, "fonts/BalsamiqSans-Bold.ttf")
    }

    fun applyBoldFontToTextView(textView: TextView, context: Context) {
        textView.typeface = Typeface.createFromAsset(context.assets, "fonts/BalsamiqSans-Bold.ttf")
    }

    fun applyBoldFontToEditText(editText: EditText, context: Context) {
        editText.typeface = Typeface.createFromAsset(context.assets, "fonts/BalsamiqSans-Bold.ttf")
    }

}
