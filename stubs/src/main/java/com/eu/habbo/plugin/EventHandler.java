// Stand-in for the hotel emulator that loads this plug-in: marks a method that receives the event
// its one parameter takes.
package com.eu.habbo.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
}
