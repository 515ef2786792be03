// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (databinding-adapters, served by no registry
// here): the binding adapter for android:text.
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    /** Sets the text unless the view already shows the same characters, so that no needless layout pass runs. */
    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }
}
