/*
 * Runs two TestNG checks on a fixed list of three names, one of them fed rows by the ALM data
 * provider it inherits.
 */
package com.example.testng;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import org.testng.annotations.Parameters;
import org.testng.annotations.Test;

import java.util.List;

public class SearchTest extends UnitTestClassBase {

	private final List<String> catalog = List.of("JUnit", "LeanFT", "TestNG");

	@Test
	public void catalogIsNotEmpty() {
		assertTrue(!catalog.isEmpty());
	}

	@Test(dataProvider = "ALM")
	@Parameters({ "query", "expected" })
	public void search(String query, String expected) {
		// When no name matches ignoring case, the actual value is null, so such a row passes only
		// if its expected value is null too.
		assertEquals(catalog.stream().filter(name -> name.equalsIgnoreCase(query)).findFirst().orElse(null), expected);
	}
}
