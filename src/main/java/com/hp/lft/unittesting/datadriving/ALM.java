package com.hp.lft.unittesting.datadriving;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a constructor parameter of a data-driven test class to an ALM test parameter
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface ALM {

	/**
	 * the parameter value
	 * @return the parameter value
	 */
	String parameter();

}
