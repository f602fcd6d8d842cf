/*
 * Checks CookieManager by feeding Set-Cookie header text against the URL that sent it and then
 * comparing the Cookie header built for other URLs. Each manager stores its cookies through a
 * FolderPersistLayer in JUnit's temporary folder, which is new for each test.
 */
package com.telnorix.web;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.util.FolderPersistLayer;

public class CookieManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	CookieManager newManager() {
		return new CookieManager("plexcrypt.cookies", new FolderPersistLayer(folder.getRoot()));
	}

	@Test
	public void cookiesGoBackOnlyToMatchingDomainsAndPaths() throws Exception {
		CookieManager manager = newManager();
		URL login = new URL("http://www.shop.example/account/login");
		manager.addCookieFromHeader("host=1", login);
		manager.addCookieFromHeader("wide=2; Domain=shop.example; Path=/", login);
		manager.addCookieFromHeader("cart=3; Path=/cart", login);
		manager.addCookieFromHeader("safe=4; Secure; Path=/", login);
		manager.addCookieFromHeader("evil=5; Domain=other.example", login);

		// Here host=1 and wide=2 are sent. host=1 was set without Domain or Path, so it matches
		// the same host under /account. cart=3's /cart path, safe=4's Secure flag and evil=5's
		// foreign domain keep those out.
		assertEquals("host=1; wide=2", manager.getCookieHeaderForURL(new URL(
				"http://www.shop.example/account/x")));
		// The path /cartoon is not under /cart, and the bare shop.example is not the host that
		// host=1 is tied to. That leaves only the Domain cookie.
		assertEquals("wide=2", manager.getCookieHeaderForURL(new URL(
				"http://shop.example/cartoon")));
		assertEquals("wide=2; cart=3", manager.getCookieHeaderForURL(new URL(
				"http://www.shop.example/cart/1")));
		// Only the https scheme lets safe=4 through, and the path / excludes cart=3.
		assertEquals("wide=2; safe=4", manager.getCookieHeaderForURL(new URL(
				"https://www.shop.example/")));
		assertEquals("wide=2", manager.getCookieHeaderForURL(new URL(
				"https://img.shop.example/cart/1")));
		// evil=5 named a domain other than the page that set it, and nothing is expected for that
		// domain.
		assertEquals("", manager.getCookieHeaderForURL(new URL("http://other.example/")));
	}

	@Test
	public void aCookieIsReplacedByItsNameAndRemovedWhenExpired() throws Exception {
		CookieManager manager = newManager();
		URL url = new URL("http://shop.example/");
		manager.addCookieFromHeader("id=old", url);
		manager.addCookieFromHeader("id=new", url);
		assertEquals("id=new", manager.getCookieHeaderForURL(url));
		// Max-Age=0 under the same name removes the stored cookie instead of keeping a value.
		manager.addCookieFromHeader("id=gone; Max-Age=0", url);
		assertEquals("", manager.getCookieHeaderForURL(url));
	}
}
