/*
 * Reads Java-serialized objects and refuses any class whose name was not given to the constructor.
 * ObjectInputStream calls resolveClass for each class descriptor it meets, so the check covers the
 * top object, its serializable superclasses and the classes of objects it holds. An unlisted name
 * stops the read with InvalidClassException.
 */
package com.calterio.wengweng.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads only objects of the given classes, for files that lie in shared storage, where another
 * app may write them.
 */
public class ClassListObjectInputStream extends ObjectInputStream {

	private final List<String> mClassNames = new ArrayList<String>();

	public ClassListObjectInputStream(InputStream in, Class<?>... classes) throws IOException {
		super(in);
		for (Class<?> c : classes) {
			mClassNames.add(c.getName());
		}
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		// Names must match exactly. With no classes given, every object read fails, and a class
		// listed twice changes nothing.
		if (!mClassNames.contains(desc.getName())) {
			throw new InvalidClassException(desc.getName(), "not a class of this file");
		}
		return super.resolveClass(desc);
	}
}
