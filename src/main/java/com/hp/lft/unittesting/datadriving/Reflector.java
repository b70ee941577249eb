/*
 * Uses reflection on test classes, loaded by name, to find which test parameter each data column
 * feeds and which public fields a test method declares as outputs. For JUnit it reads indexes from
 * Parameterized Parameter field annotations, or ALM names from the single public constructor that
 * takes arguments. For TestNG it finds the Test-annotated method and parses its Parameters
 * annotation. TestNG and JUnit annotations are matched by their toString text, not by type.
 * getParameterNamesFromMethodAnnotation stores the method it finds in a static field, and the
 * output-parameter lookups reuse it when the class and method names match.
 */
package com.hp.lft.unittesting.datadriving;

import com.hp.lft.unittesting.OutputParameters;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The {@code Reflector} class reflects on data driven test classes
 */
class Reflector {
    /**
     * Set only by getParameterNamesFromMethodAnnotation and read by both output-parameter lookups;
     * it stays null until that method has run, and it is shared by every caller.
     */
    private static TestDefinitions currentTestDefinitions = null;

    /**
     * Returns ALM parameter names in constructor argument order for the one public constructor
     * that takes arguments. An empty list means there is no such constructor, and more than one
     * raises a DataSourceException. The subtype exception signals an argument count different from
     * mappedParametersCount or an argument without a non-empty ALM name; JunitDataSource turns it
     * into its own message.
     */
    static ArrayList<String> getParametersFromPublicConstructor(String className, int mappedParametersCount) throws ClassNotFoundException,
            DataSourceException {
        int ctorCount = 0;
        Class<?> cls = Class.forName(className);
        Constructor<?> ctors[] = cls.getConstructors();
        Constructor<?> theOnlyPublicCtor = null;

        for (Constructor<?> ctor : ctors) {
            // getConstructors returns only public constructors, so the modifier check passes for
            // each one; the argument-count check leaves out the no-argument constructor, which
            // cannot receive data.
            String modifiers = Modifier.toString(ctor.getModifiers());

            if (modifiers.contains("public") && (ctor.getParameterTypes().length > 0)) {
                theOnlyPublicCtor = ctor;
                ctorCount++;
            }
        }

        ArrayList<String> parameterList = new ArrayList<>();

        if (ctorCount == 0) {
            return parameterList;
        }

        if (ctorCount > 1) {
            throw new DataSourceException("Wrong number of public constructors");
        }

        Annotation[][] annotations = theOnlyPublicCtor.getParameterAnnotations();

        // There is one annotation array per constructor argument, so this compares the argument
        // count with the data parameter count; for example, a two-argument constructor against
        // three data parameters fails here.
        if (annotations.length != mappedParametersCount) {
            throw new InvalidCtorParamAnnotationsCountException();
        }

        for (Annotation[] annotationsPerParam : annotations) {
            boolean found = false;
            String parameterName = "";

            for (Annotation annotation : annotationsPerParam) {
                if (annotation instanceof ALM) {
                    found = true;
                    ALM paramAnnotation = (ALM) annotation;
                    parameterName = paramAnnotation.parameter();
                    break;
                }
            }

            // An argument without ALM, or with parameter = "", raises the same exception as a
            // count mismatch.
            if (!found || parameterName.isEmpty()) {
                throw new InvalidCtorParamAnnotationsCountException();
            }

            parameterList.add(parameterName);
        }

        return parameterList;
    }

    /**
     * Builds the list of public field names ordered by the index in their JUnit Parameterized
     * Parameter annotation. An empty list means the class has no such fields, and JunitDataSource
     * then falls back to the constructor.
     */
    static ArrayList<String> getParametersFromPublicFields(String className) throws ClassNotFoundException {
        Class<?> cls = Class.forName(className);
        Map<Integer, String> paramFieldsMap = new LinkedHashMap<>();

        // getFields returns public fields, inherited ones included, so the public check below
        // passes for every field.
        Field[] fields = cls.getFields();
        for (Field field : fields) {
            String modifiers = Modifier.toString(field.getModifiers());

            if (modifiers.contains("public")) {
                Annotation[] annotations = field.getAnnotations();
                for (Annotation annotation : annotations) {
                    String annotationString = annotation.toString();
                    if (annotationString.contains("org.junit.runners.Parameterized$Parameter(")) {
                        // The index is cut from the annotation text after '=' when present,
                        // otherwise after '(' because indexOf returns -1 for a missing '=', and it
                        // ends before the last ')'. For text ending in Parameter(value=1) this
                        // gives "1".
                        int indexOfEq = Math.max(annotationString.indexOf("="), annotationString.indexOf("("));
                        int indexOfClosingParenthesis = annotationString.lastIndexOf(")");
                        String val = annotationString.substring(indexOfEq + 1, indexOfClosingParenthesis);
                        // A value that is not a number makes Integer.valueOf throw
                        // NumberFormatException; when two fields share an index, the later field
                        // replaces the earlier one.
                        paramFieldsMap.put(Integer.valueOf(val), field.getName());
                        break;
                    }
                }
            }
        }

        ArrayList<String> parameterList = new ArrayList<String>();
        // Positions are read from 0 to size-1, so the order follows the annotation index, not
        // declaration order; fields a with index 1 and b with index 0 give [b, a].
        int size = paramFieldsMap.size();
        for (int i = 0; i < size; i++) {
            parameterList.add(paramFieldsMap.get(i));
        }

        return parameterList;
    }

    /**
     * Loads the class by name and reports a missing class with an empty method name, then resolves
     * the method through the overload below.
     */
    private static TestDefinitions getTestDefinitions(String className, String methodName) throws DataSourceException {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            String message = String.format("Class '%s' is not found", className);
            throw new DataSourceException(className, "", message, e);
        }

        return getTestDefinitions(className, methodName, cls);
    }

    /**
     * getMethod with no argument types finds only a public method without arguments, inherited
     * ones included; any other signature is reported as not found.
     */
    private static TestDefinitions getTestDefinitions(String className, String methodName, Class<?> cls) throws DataSourceException {
        Method method;
        try {
            method = cls.getMethod(methodName);
        } catch (NoSuchMethodException e) {
            String message = String.format("Method '%s' is not found in class '%s'", methodName, className);
            throw new DataSourceException(className, methodName, message, e);
        }

        return new TestDefinitions(className, methodName, cls, method);
    }

    /**
     * Returns the names listed in the method's OutputParameters annotation, or null when the
     * method has none, after checking that each name is a public field of the class; the first
     * missing field raises a DataSourceException.
     */
    static String[] getExistingOutputParameterNames(String className, String methodName) throws DataSourceException {
        Class<?> cls;
        Method method;

        // The cached definition is used only for the same class and method names. Otherwise the
        // method is resolved through getMethod, which finds only a no-argument public method, so a
        // test method with arguments is found only through the cache.
        if ((currentTestDefinitions != null) &&
                currentTestDefinitions.className.equals(className) &&
                currentTestDefinitions.methodName.equals(methodName) &&
                (currentTestDefinitions.method != null)) {
            cls = currentTestDefinitions.cls;
            method = currentTestDefinitions.method;
        } else {
            TestDefinitions testDefs = getTestDefinitions(className, methodName);
            cls = testDefs.cls;
            method = testDefs.method;
        }

        if (!method.isAnnotationPresent(OutputParameters.class)) {
            return null;
        }

        OutputParameters annotation = method.getAnnotation(OutputParameters.class);
        if ((annotation == null) || (annotation.value() == null)) {
            return null;
        }

        String[] outputParamNames = annotation.value();

        for (String outputParamName : outputParamNames) {
            try {
                // Only the lookup matters here; NoSuchFieldException is what marks a name as
                // missing.
                cls.getField(outputParamName);
            } catch (NoSuchFieldException e) {
                String message = String.format("Field '%s' defined as output parameter of method '%s' but not found in class '%s'",
                        outputParamName, methodName, className);

                throw new DataSourceException(className, methodName, message, e);
            }
        }

        return outputParamNames;
    }

    /**
     * Reads the current values of the output fields from a test instance into a map that keeps
     * annotation order. Each value is converted with toString, and a null field value stays null.
     * Returns null when the method has no OutputParameters annotation.
     */
    static Map<String, String> getOutputParametersData(Object testClass, String methodName) throws DataSourceException {
        Class<?> cls = testClass.getClass();
        String className = cls.getName();
        Method method;

        // The class name comes from the instance's runtime class, so the cache applies only when
        // that name equals the one given earlier to getParameterNamesFromMethodAnnotation. On a
        // miss, the instance's class is passed on directly instead of being loaded by name.
        if ((currentTestDefinitions != null) &&
                currentTestDefinitions.className.equals(className) &&
                currentTestDefinitions.methodName.equals(methodName) &&
                (currentTestDefinitions.method != null)) {
            cls = currentTestDefinitions.cls;
            method = currentTestDefinitions.method;
        } else {
            TestDefinitions testDefs = getTestDefinitions(className, methodName, cls);
            cls = testDefs.cls;
            method = testDefs.method;
        }

        if (!method.isAnnotationPresent(OutputParameters.class)) {
            return null;
        }

        OutputParameters annotation = method.getAnnotation(OutputParameters.class);
        if ((annotation == null) || (annotation.value() == null)) {
            return null;
        }

        String[] outputParamNames = annotation.value();
        Map<String, String> outputParameters = new LinkedHashMap<String, String>();

        for (String outputParamName : outputParamNames) {
            try {
                Field field = cls.getField(outputParamName);
                // Field.get reads the value from this instance; for a static field the instance is
                // ignored.
                String fieldValue = Objects.toString(field.get(testClass), null);
                outputParameters.put(outputParamName, fieldValue);
            } catch (NoSuchFieldException e) {
                String message = String.format("Field '%s' defined as output parameter of method '%s' but not found in class '%s'",
                        outputParamName, methodName, className);

                throw new DataSourceException(message, e);

            } catch (IllegalAccessException e) {
                String message = String.format("Cannot access field '%s' of class '%s'", outputParamName, className);

                throw new DataSourceException(message, e);
            }
        }

        return outputParameters;
    }

    /**
     * Finds the TestNG test method and returns the names in its Parameters annotation, in order,
     * or an empty array when the method has no such annotation. It also caches the resolved class
     * and method for the output-parameter lookups. A name count that differs from the method's
     * argument count raises a DataSourceException.
     */
    static String[] getParameterNamesFromMethodAnnotation(String className, String methodName, int paramsCount) throws DataSourceException {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            String message = String.format("Class '%s' is not found", className);
            throw new DataSourceException(className, methodName, message, e);
        }

        Method method = getTestMethod(cls, methodName, paramsCount);
        // The cache is set before the annotation is parsed, so it is updated even when the count
        // check below throws.
        currentTestDefinitions = new TestDefinitions(className, methodName, cls, method);

        ArrayList<String> paramNames = new ArrayList<String>();

        Annotation parametersAnnotation = getAnnotationByPartialName(method.getAnnotations(), "org.testng.annotations.Parameters(");
        if (parametersAnnotation != null) {
            String annotationString = parametersAnnotation.toString();
            // The name list is cut from the annotation text after '=' (or '(' when there is none)
            // up to the last ')'. Braces and quotes are then removed, surrounding brackets are
            // trimmed, and the result is split on commas. For value={"user", "pwd"} this leaves
            // user, pwd and yields user and pwd.
            int indexOfEq = Math.max(annotationString.indexOf("="), annotationString.indexOf("("));
            int indexOfClosingParenthesis = annotationString.lastIndexOf(")");

            String val = annotationString.substring(indexOfEq + 1, indexOfClosingParenthesis);
            String trimmedValue = trim(val.replaceAll("[{}\"]", ""), "[", "]");
            // An empty list such as value={} adds no names, so the count check then accepts only a
            // method with no arguments.
            if (!trimmedValue.isEmpty()) {
                String[] names = trimmedValue.split(",");
                for (String name : names) {
                    paramNames.add(name.trim());
                }
            }

            int annotationParamsCount = paramNames.size();
            int methodParamsCount = method.getParameterTypes().length;
            if (annotationParamsCount != methodParamsCount) {
                String msgTemplate = "Method '%s' in class '%s' has %d parameters while %d parameters defined in its Parameters annotation";
                String message = String.format(msgTemplate, methodName, className, methodParamsCount, annotationParamsCount);
                throw new DataSourceException(className, methodName, message);
            }
        }

        return paramNames.toArray(new String[0]);
    }

    /**
     * Candidates are declared methods of any access, inherited ones excluded, with the given name
     * and a TestNG Test annotation. A single candidate is returned whatever its argument count;
     * among overloads, the first found whose argument count equals paramsCount is chosen.
     */
    private static Method getTestMethod(Class<?> cls, String methodName, int paramsCount) throws DataSourceException {
        String className = cls.getName();
        Method method = null;

        ArrayList<Method> foundMethods = new ArrayList<>();

        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(methodName) && hasTestAnnotation(m)) {
                foundMethods.add(m);
            }
        }

        if (foundMethods.size() == 0) {
            String message = String.format("Method '%s' is not found in class '%s'", methodName, className);
            throw new DataSourceException(className, methodName, message);
        }

        if (foundMethods.size() == 1) {
            method = foundMethods.get(0);
            return method;
        }

        for (Method m : foundMethods) {
            if (m.getParameterTypes().length == paramsCount) {
                method = m;
                break;
            }
        }

        if (method == null) {
            String msgTemplate = "Several methods with name '%s' are defined in class '%s' but neither has %d parameters as in supplied data.\r\n" +
                    "If class contains overloaded test methods, one of them must have the parameter count exactly same as the supplied data.";

            String message = String.format(msgTemplate, methodName, className, paramsCount);
            throw new DataSourceException(className, methodName, message);
        }

        return method;
    }

    /**
     * Returns the first annotation whose toString text contains the given text, or null. This
     * matching needs no framework annotation type on the classpath.
     */
    private static Annotation getAnnotationByPartialName(Annotation[] annotations, String partialAnnotationString) {
        for (Annotation annotation : annotations) {
            String annotationString = annotation.toString();
            if (annotationString.contains(partialAnnotationString)) {
                return annotation;
            }
        }

        return null;
    }

    /**
     * This is a substring match, so any annotation whose text contains this name counts.
     */
    private static boolean hasTestAnnotation(Method method) {
        return getAnnotationByPartialName(method.getAnnotations(), "org.testng.annotations.Test") != null;
    }

    /**
     * Strips whitespace, then one startTrim prefix and one endTrim suffix, and repeats until
     * nothing changes; for example " [[a]] " becomes "a" after three passes.
     */
    private static String trim(String source, String startTrim, String endTrim) {
        String result = source.trim();

        if (result.startsWith(startTrim)) {
            result = result.substring(startTrim.length());
        }

        if (result.endsWith(endTrim)) {
            result = result.substring(0, result.length() - endTrim.length());
        }

        if (!result.equals(source)) {
            result = trim(result, startTrim, endTrim);
        }

        return result;
    }
}
