// Stand-in for Android-Skin-Support (skin.support, served only by JitPack): marks an activity whose
// views follow the loaded skin while skinning all activities is off.
package skin.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Skinable {
}
