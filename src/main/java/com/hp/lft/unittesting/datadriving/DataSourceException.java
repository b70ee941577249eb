package com.hp.lft.unittesting.datadriving;

/**
 * The {@code DataSourceException} class is the {@code Exception} thrown by data driven sources
 */
public class DataSourceException extends Exception {

	private static final long serialVersionUID = -2825960143371798045L;

	/**
	 * the test class name
	 */
	private String className;
	/**
	 * the method name
	 */
	private String methodName;

	/**
	 * Ctor
	 */
	public DataSourceException() {
		// Default message; it is also what InvalidCtorParamAnnotationsCountException carries,
		// since that class has only the no-argument constructor.
		super("DataSource exception occurred");
	}

	/**
	 * Ctor
	 * @param message the message
	 * @param exception the exception cause
	 */
	public DataSourceException(String message, Throwable exception) {
		super(message, exception);
	}

	/**
	 * Ctor
	 * @param message the message
	 */
	public DataSourceException(String message) {
		super(message);
	}

	/**
	 * Ctor
	 * @param className the class name
	 * @param methodName the method name
	 * @param message the message
	 * @param exception the exception cause
	 */
	public DataSourceException(String className, String methodName, String message, Throwable exception) {
		super(message, exception);
		this.className = className;
		this.methodName = methodName;
	}

	/**
	 * Ctor
	 * @param className the class name
	 * @param methodName the method name
	 * @param message the message
	 */
	public DataSourceException(String className, String methodName, String message) {
		// getDataTable passes the method name here with a "[]" suffix.
		super(message);
		this.className = className;
		this.methodName = methodName;
	}

	/**
	 * Gets the test class name
	 * @return the test class name
	 */
	public String getClassName() {
		// Null unless one of the constructors taking a class name was used.
		return className;
	}

	/**
	 * Gets the method name
	 * @return the method name
	 */
	public String getMethodName() {
		return methodName;
	}
}
