package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import quarador.android.a878.R;

public final class ToastUtil {
    /**
     * Make a standard toast that contains the given text.
     *
     * @param context  The context to use.  Usually your {@link Application}
     *                 or {@link Activity} object.
     * @param text     The text to show.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     *
     */
    public static Toast makeToast(Context context, CharSequence text,
                              int duration) {
        // R.layout.custom_toast must contain a TextView with id text. Inflating with no parent
        // drops the root's layout_ attributes.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(text);
        Toast result = new Toast(context);
        // Anchored to the bottom, 100 px up.
        result.setGravity(Gravity.BOTTOM, 0, 100);
        result.setDuration(duration);
        result.setView(view);
        // The toast is not shown yet; the caller must call show().
        return result;
    }

    /**
     * Make a standard toast that contains the given text.
     *
     * @param context    The context to use.  Usually your {@link Application}
     *                   or {@link Activity} object.
     * @param resId      The resource id of the string resource to use.  Can be
     *                   formatted text.
     * @param duration   How long to display the message.  Either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     *
     * @throws Resources.NotFoundException     if the resource can't be found.
     */
    public static Toast makeToast(Context context, int resId, int duration)
            throws Resources.NotFoundException {
        // getText keeps any styled spans from the resource.
        return makeToast(context, context.getResources().getText(resId),
                duration);
    }
}
