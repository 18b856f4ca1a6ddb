// Stand-in replacement for afinal's ViewInject annotation, written from this app's calls.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field for FinalActivity.initInjectedView: id is the view's id, click names a public
 * method (View) and itemClick a public method (AdapterView<?>, View, int, long) of the same object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();
	String click() default "";
	String itemClick() default "";
}
