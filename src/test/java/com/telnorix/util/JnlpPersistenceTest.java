/*
 * Replaces the JNLP ServiceManager's stub with a dynamic proxy, then checks that
 * JnlpPersistence.setContents fails with JnlpException instead of succeeding or retrying forever.
 */
package com.telnorix.util;

import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Properties;

import javax.jnlp.BasicService;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;

import org.junit.Test;

/** JnlpPersistence on a PersistenceService of the test's own. */
public class JnlpPersistenceTest {
	@Test
	public void setContentsGivesUpWhenTheEntryStaysMissing() throws Exception {
		// a service whose entries can never be got, however often they are created
		InvocationHandler service = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// lookup hands back the proxy itself, so every service asked for is this one
				// object.
				if (method.getName().equals("lookup"))
					return proxy;
				if (method.getName().equals("get"))
					throw new FileNotFoundException(String.valueOf(args[0]));
				// Methods returning long, such as create, get 0, since a proxy that returns null
				// for a primitive return type throws NullPointerException; all others get null.
				return method.getReturnType() == long.class ? Long.valueOf(0) : null;
			}
		};
		// The stub is set statically on ServiceManager, so it stays in place for later code in
		// this JVM.
		ServiceManager.setServiceManagerStub((ServiceManagerStub) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { ServiceManagerStub.class,
						PersistenceService.class, BasicService.class }, service));
		Properties props = new Properties();
		props.setProperty("runs", "1");
		try {
			new JnlpPersistence().setContents(new URL("http://www.vendor.example/persistence-test"), props);
			fail("stored on a service that has no entry");
		} catch (JnlpException expected) {
		}
	}
}
