/*
 * Signals constructor arguments that do not match the mapped ALM data parameters.
 */
package com.hp.lft.unittesting.datadriving;

class InvalidCtorParamAnnotationsCountException extends DataSourceException {
}
