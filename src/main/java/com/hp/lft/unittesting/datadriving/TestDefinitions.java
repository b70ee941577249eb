/*
 * Holds a resolved test class and method together with their names, so Reflector can reuse one
 * lookup when later calls name the same class and method.
 */
package com.hp.lft.unittesting.datadriving;

import java.lang.reflect.Method;

class TestDefinitions {
    public String className;
    public String methodName;
    public Class<?> cls;
    public Method method;

    public TestDefinitions() {
    }

    public TestDefinitions(String className, String methodName, Class<?> cls, Method method) {
        this.className = className;
        this.methodName = methodName;
        this.cls = cls;
        this.method = method;
    }
}
