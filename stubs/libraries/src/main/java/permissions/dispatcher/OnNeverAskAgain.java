/*
 * Stand-in for PermissionsDispatcher (org.permissionsdispatcher / com.github.hotchemi:permissionsdispatcher),
 * which no registry serves. The ...Permissions / ...PermissionsDispatcher code that its annotation
 * processor would generate is written in the app.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    String[] value();
}
