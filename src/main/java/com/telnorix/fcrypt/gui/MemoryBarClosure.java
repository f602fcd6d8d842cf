/*
 * Declares an empty package-private class with no members.
 */
package com.telnorix.fcrypt.gui;

class MemoryBarClosure
{
}
