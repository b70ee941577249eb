package com.hp.lft.unittesting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Used to specify the data the test method generates
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OutputParameters {
	/**
	 * Names of the values the annotated test method produces. Runtime retention lets them be read
	 * by reflection.
	 */
	String[] value();
}
