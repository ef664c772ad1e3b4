/*
 * Stand-in for WizarDroid's @ContextVariable (org.codepond.wizardroid, not served by any
 * registry): a step field whose value the wizard keeps and hands to the steps that follow.
 */
package org.codepond.wizardroid.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContextVariable {
}
