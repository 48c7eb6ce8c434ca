// Stand-in for the com.fo.export list-model HTTP provider of the maker's framework, which no registry serves:
// before sending, calls task.builder.<builderSelector>(task); on success, task.parser.<parserSelector>(task)
// on the main thread before onRequestSuccess.
package com.fo.export.httplistviewwrapper;

import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataProvider;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LVWHttpDataProvider extends HttpDataProvider {

	private static LVWHttpDataProvider sInstance;

	public static synchronized LVWHttpDataProvider getInstance() {
		if (sInstance == null) {
			sInstance = new LVWHttpDataProvider();
		}
		return sInstance;
	}

	@Override
	public void request(DataTask dataTask) {
		HttpDataTask task = (HttpDataTask) dataTask;
		call(task.builder, task.builderSelector, task);
		super.request(task);
	}

	@Override
	protected void parse(HttpDataTask task) {
		call(task.parser, task.parserSelector, task);
	}

	private static void call(Object target, String selector, HttpDataTask task) {
		if (target == null || selector == null) {
			return;
		}
		try {
			Method method = target.getClass().getMethod(selector, HttpDataTask.class);
			method.setAccessible(true);
			method.invoke(target, task);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
