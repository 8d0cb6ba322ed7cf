// Stand-in for Mixin's @Constant: the literal a @ModifyConstant replaces.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Constant {
    double doubleValue() default 0.0;
}
