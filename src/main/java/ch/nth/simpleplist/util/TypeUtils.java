/*
 * Reflection helpers for creating objects through their no-argument constructor and for checking
 * whether a class can be instantiated or is a Collection.
 */
package ch.nth.simpleplist.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Collection;

public class TypeUtils {

	@SuppressWarnings({ "unchecked" })
	public static Object getInstance(Class type) throws Exception {
		// Throws if no no-argument constructor exists; making it accessible lets private
		// constructors be called.
		Constructor constructor = type.getDeclaredConstructor();
		if (!constructor.isAccessible()) {
			constructor.setAccessible(true);
		}

		return constructor.newInstance();
	}

	public static boolean isInstantiable(Class clazz) {
		int modifier = clazz.getModifiers();
		// Interfaces and abstract classes both give false.
		return !(Modifier.isAbstract(modifier) || Modifier.isInterface(modifier));
	}

	public static boolean isCollection(Class clazz) {
		return Collection.class.isAssignableFrom(clazz);
	}
}
