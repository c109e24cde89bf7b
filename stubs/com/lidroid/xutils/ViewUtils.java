// Stand-in for xUtils 2's com.lidroid.xutils.ViewUtils (xUtils 2 is not served by any registry):
// fills @ViewInject fields and wires @OnClick methods by reflection, looking views up in an Activity.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /** Injects the activity's own annotated fields and methods from its content view. */
    public static void inject(Activity activity) {
        inject(activity, activity);
    }

    /**
     * Injects the annotated members of handler (an activity, a fragment, ...) with views found in
     * the given activity. A view that is not there leaves its field null and its click unwired.
     */
    public static void inject(Object handler, Activity activity) {
        for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            injectFields(handler, c, activity);
            injectClicks(handler, c, activity);
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.")
                || n.startsWith("javax.") || n.startsWith("kotlin.");
    }

    private static void injectFields(Object handler, Class<?> c, Activity activity) {
        for (Field field : c.getDeclaredFields()) {
            ViewInject vi = field.getAnnotation(ViewInject.class);
            if (vi == null) {
                continue;
            }
            View view = activity.findViewById(vi.value());
            if (view == null) {
                continue;
            }
            if (!field.getType().isInstance(view)) {
                Log.w(TAG, c.getSimpleName() + "." + field.getName() + " is " + field.getType().getName()
                        + " but the view is " + view.getClass().getName());
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (IllegalAccessException e) {
                Log.w(TAG, "cannot set " + field, e);
            }
        }
    }

    private static void injectClicks(final Object handler, Class<?> c, Activity activity) {
        for (final Method method : c.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            final Class<?>[] types = method.getParameterTypes();
            if (types.length > 1 || (types.length == 1 && !types[0].isAssignableFrom(View.class))) {
                Log.w(TAG, "@OnClick method must take no argument or a View: " + method);
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = activity.findViewById(id);
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (types.length == 1) {
                                method.invoke(handler, v);
                            } else {
                                method.invoke(handler);
                            }
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            throw new RuntimeException(cause);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }
}
