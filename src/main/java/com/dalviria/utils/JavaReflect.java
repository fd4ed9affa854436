package com.dalviria.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers. Each one passes its failure to error() and then rethrows the same exception,
 * except setProperty, which swallows it.
 */
public class JavaReflect {

  /**
   * While false, error() prints nothing, so failures are visible only through the rethrown
   * exception.
   */
  private static final boolean DEBUG = false;

  /**
   * Get DeclaredField object.
   *
   * @param clazz the Class object of the class
   * @param fieldName the name of the field to get
   * @return the field object
   * @throws Exception exception when getDeclaredField fail
   */
  public static Field ofDeclaredField(Class<?> clazz, String fieldName) throws Exception {
    try {
      return clazz.getDeclaredField(fieldName);
    } catch (Exception e) {
      error(e);
      throw e;
    }
  }

  /**
   * Get a declared field object.
   *
   * @param clazz the Class object of the class
   * @param fieldName the name of the field to get
   * @return the field object
   * @throws Exception exception when clazz getDeclaredField fail
   */
  public static Field ofField(Class<?> clazz, String fieldName) throws Exception {
    // Uses getDeclaredField, so only fields declared on clazz itself are found, of any visibility.
    // Inherited fields are not.
    try {
      return clazz.getDeclaredField(fieldName);
    } catch (Exception e) {
      error(e);
      throw e;
    }
  }

  /**
   * Get a declared field object.
   *
   * @param className The full name of the class
   * @param fieldName The name of the field in the class
   * @return the field object
   * @throws Exception exception when get clazz fail
   */
  public static Field ofDeclaredField(String className, String fieldName) throws Exception {
    try {
      // Class.forName also initializes the class. A failure passes through error() twice, once
      // inside and once here.
      return ofDeclaredField(Class.forName(className), fieldName);
    } catch (Exception e) {
      error(e);
      throw e;
    }
  }

  /**
   * Get DeclaredField objects.
   *
   * @param clazz the Class object of the class
   * @return the field objects
   * @throws Exception exception when getDeclaredFields fail
   */
  public static Field[] ofDeclaredFields(Class<?> clazz) throws Exception {
    try {
      return clazz.getDeclaredFields();
    } catch (Exception e) {
      error(e);
      throw e;
    }
  }

  /**
   * Get a declared field object.
   *
   * @param className The full name of the class
   * @param fieldName The name of the field in the class
   * @return the field object
   * @throws Exception exception when get clazz fail
   */
  public static Field ofField(String className, String fieldName) throws Exception {
    try {
      return ofField(Class.forName(className), fieldName);
    } catch (Exception e) {
      error(e);
      throw e;
    }
  }

  /**
   * Get DeclaredMethod object.
   *
   * @param clazz the class to get the method.
   * @param methodName the name of the method.
   * @param params the parameter types
   * @return the method object
   * @throws Exception exception when clazz getDeclaredMethod fail
   */
  public static Method ofDeclaredMethod(Class clazz, String methodName, Class<?>... params)
      throws Exception {
    try {
      return clazz.getDeclaredMethod(methodName, params);
    } catch (Exception e) {
      error(e);
      throw e;
    }
  }

  /**
   * Get DeclaredMethod object.
   *
   * @param clazz the class to get the method.
   * @param methodName the name of the method.
   * @return the method object
   * @throws Exception exception when clazz getDeclaredMethod fail
   */
  public static Method ofDeclaredMethod(Class clazz, String methodName) throws Exception {
    // Finds only the no-argument overload declared on clazz itself.
    try {
      return clazz.getDeclaredMethod(methodName);
    } catch (Exception e) {
      error(e);
      throw e;
    }
  }

  /**
   * Get a public method.
   *
   * @param clazz the class to get the method.
   * @param methodName the name of the method.
   * @param params the parameter types
   * @return the method object
   * @throws Exception exception when clazz getMethod fail
   */
  public static Method ofMethod(Class clazz, String methodName, Class<?>... params)
      throws Exception {
    try {
      // Finds public methods only, including inherited ones.
      return clazz.getMethod(methodName, params);
    } catch (Exception e) {
      error(e);
      throw e;
    }
  }

  public static Class<?> forName(String className) throws ClassNotFoundException {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      error(e);
      throw e;
    }
  }

  public static Object invokeMethod(Method method, Object thiz, Object... args) throws Exception {
    try {
      // An exception thrown by the target method arrives wrapped in InvocationTargetException.
      return method.invoke(thiz, args);
    } catch (Exception e) {
      error(e);
      throw e;
    }
  }

  /**
   * Sets a field declared on clazz itself, including a private one. Pass a null thiz for a static
   * field. Any failure is swallowed, so the caller cannot tell whether the value was set.
   */
  public static void setProperty(Class clazz, Object thiz, String propName, Object value) {
    try {
      Field field = clazz.getDeclaredField(propName);
      field.setAccessible(true);
      field.set(thiz, value);
    } catch (Exception e) {
      error(e);
    }
  }

  public static void error(Throwable e) {
    if (DEBUG) {
      e.printStackTrace();
    }
  }
}
