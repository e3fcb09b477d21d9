package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框监听：可选的清除按钮随输入内容显示/隐藏，点击清空输入框
 * <br/>
 */
public class InputTextWatcher implements TextWatcher {

    private final EditText editText;
    private final View clearView;

    public InputTextWatcher(EditText editText, int type) {
        this(editText, type, null);
    }

    /**
     * type is what the field holds, as its screen uses it: 1 password, 2 enterprise code, 3 login
     * name or phone, 5 phone number (reset password).
     * The clear view is shown only while the field has text; tapping it empties the field. Its
     * click listener replaces any set before.
     */
    public InputTextWatcher(EditText editText, int type, View clearView) {
        this.editText = editText;
        this.clearView = clearView;
        if (clearView != null) {
            clearView.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputTextWatcher.this.editText.setText("");
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Subclasses that override this call super so the clear view keeps following the text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (clearView != null) {
            clearView.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
