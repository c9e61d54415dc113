/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves.
 * Only what the app calls: each call shows a plain android.widget.Toast with the message for the
 * given duration; the icon flag is taken and not drawn. Config keeps the colours it is given.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast info(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return info(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return info(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return info(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return info(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return info(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return info(context, message, duration);
    }

    public static class Config {
        private static final Config INSTANCE = new Config();
        int infoColor, errorColor, successColor, warningColor;

        public static Config getInstance() {
            return INSTANCE;
        }

        public Config setInfoColor(int color) {
            infoColor = color;
            return this;
        }

        public Config setErrorColor(int color) {
            errorColor = color;
            return this;
        }

        public Config setSuccessColor(int color) {
            successColor = color;
            return this;
        }

        public Config setWarningColor(int color) {
            warningColor = color;
            return this;
        }

        public void apply() {
        }
    }
}
