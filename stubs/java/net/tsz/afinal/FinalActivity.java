// Stand-in replacement for afinal's FinalActivity (view injection), written from this app's calls.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Fills the @ViewInject fields of an activity or fragment and binds the named click methods.
 * Subclasses call initInjectedView themselves after setContentView.
 */
public class FinalActivity extends Activity {

	/** Looks views up from the decor view, so views of a custom title are found too. */
	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(Object injectedSource, View sourceView) {
		for (Field field : injectedSource.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = sourceView.findViewById(inject.id());
			// A missing view or one of another class leaves the field null and nothing bound.
			if (!field.getType().isInstance(view)) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(injectedSource, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (!inject.click().equals("")) {
				final Method m = method(injectedSource, inject.click(), View.class);
				final Object target = injectedSource;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						call(m, target, v);
					}
				});
			}
			if (!inject.itemClick().equals("") && view instanceof AdapterView) {
				final Method m = method(injectedSource, inject.itemClick(), AdapterView.class, View.class, int.class, long.class);
				final Object target = injectedSource;
				((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						call(m, target, parent, v, position, id);
					}
				});
			}
		}
	}

	private static Method method(Object target, String name, Class<?>... types) {
		try {
			return target.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	private static void call(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
