// Stand-in for the LeanFT report's level types.
package com.hp.lft.report.internal;

public enum RunUnitNodeType {
	Suite, TestContainer, Package, Class, ClassCase, Test, TestCase, BusinessComponent
}
