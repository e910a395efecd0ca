// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (databinding-adapters): sets a
// TextView's text only when it really changed, so rebinding the same text does not reset the
// cursor, selection or layout.
package androidx.databinding.adapters;

import android.text.Spanned;
import android.widget.TextView;

public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        if (text instanceof Spanned) {
            // Spans count, so a styled text is compared whole.
            if (text.equals(oldText)) {
                return;
            }
        } else if (text != null && text.toString().contentEquals(oldText)) {
            return;
        }
        view.setText(text);
    }
}
