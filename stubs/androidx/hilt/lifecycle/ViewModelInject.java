// Stand-in for androidx.hilt:hilt-lifecycle-viewmodel's @ViewModelInject (not served). It marks the
// constructor that the graph (app.res.AppComponent) calls; nothing reads it at run time.
package androidx.hilt.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.CONSTRUCTOR)
public @interface ViewModelInject {
}
