/*
 * Checks one String.format result under the inherited UnitTestClassBase rules, which wrap the
 * class and the test in setup, teardown and reporting.
 */
package com.example.junit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GreetingTest extends UnitTestClassBase {

	@Test
	public void greets() {
		assertEquals("Hello, LeanFT", String.format("Hello, %s", "LeanFT"));
	}
}
