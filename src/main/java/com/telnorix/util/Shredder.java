/*
 * Overwrites files in place with zero bytes for a chosen number of passes and then deletes them.
 * It accepts a single file, a directory, an array or a list of files. Directories are flattened by
 * the recursive listFiles into regular files plus empty directories. Every path ends in doShred,
 * which skips directories, so no directory is deleted here. Debug output appears when the system
 * property "debug" is "true".
 */
package com.telnorix.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class Shredder
{

    // Given a file or a directory
    public static void shred(File removeFile, int numTimes) throws IOException
    {
        // A directory is expanded to its leaf entries. Anything that is neither a file nor a
        // directory, such as a missing path, raises IllegalArgumentException.
        if (removeFile.isDirectory())
        {
            File list[] = listFiles(removeFile);

            shred(list, numTimes);
        }
        else if (removeFile.isFile())
        {
            shred(new File[]
                {removeFile}, numTimes);
        }
        else
            throw new IllegalArgumentException("Illegal file " + removeFile);
    }

    public static File[] toFiles(ArrayList list) throws IOException
    {
        File fileArray[] = new File[list.size()];
        boolean dir = false;

        for (int i = 0; i < list.size(); i++)
        {
            fileArray[i] = (File) list.get(i);
            // Once any entry is a directory, dir stays true for the rest of the loop.
            dir = fileArray[i].isDirectory() ? true : dir;
        }

        if (dir == true)
        {
            // The caller's list is rebuilt in place: each original entry, followed by the leaves
            // of any directory. For example, [a.txt, d] with d holding x becomes [a.txt, d, x].
            list.clear();

            for (int i = 0; i < fileArray.length; i++)
            {
                list.add(fileArray[i]);

                if (fileArray[i].isDirectory())
                    listFiles(fileArray[i], list);
            }

            fileArray = new File[list.size()];

            for (int i = 0; i < list.size(); i++)
                fileArray[i] = (File) list.get(i);

            return fileArray;
        }

        return fileArray;
    }

    // Remove specified number of times
    public static void shred(ArrayList fileList, int numTimes)
            throws IOException
    {
        shred(toFiles(fileList), numTimes);
    }

    // Remove specified number of times
    public static void shred(File removeFile[], int numTimes)
            throws IOException
    {
        for (int i = 0; i < removeFile.length; i++)
        {
            // Null entries are skipped rather than passed to doShred, which would throw on them.
            if (removeFile[i] != null)
                doShred(removeFile[i], numTimes);
        }
    }

    public static File[] listFiles(File dirFile)
    {
        ArrayList list = new ArrayList();

        listFiles(dirFile, list);

        File fileArray[] = new File[list.size()];

        for (int i = 0; i < list.size(); i++)
            fileArray[i] = (File) list.get(i);

        return fileArray;
    }

    // Add regular files and directories with no children
    public static void listFiles(File dirFile, ArrayList list)
    {
        // Recursion is depth first, and a subdirectory is added only when it has no children.
        File fileArray[] = dirFile.listFiles();

        for (int i = 0; i < fileArray.length; i++)
        {
            if (fileArray[i].isDirectory())
            {
                listFiles(fileArray[i], list);

                if (fileArray[i].listFiles().length == 0)
                    list.add(fileArray[i]);
            }
            else
                list.add(fileArray[i]);
        }
    }

    public static void doShred(File removeFile, int numTimes)
            throws IOException
    {
        if (removeFile == null)
            throw new IllegalArgumentException("Null file");

        // A missing path returns quietly, while an unwritable one throws before any byte is
        // written.
        if (removeFile.exists() == false)
        {
            if (debug == true)
            {
                System.out.println("Skipping non-existant " + removeFile);
            }

            // Skip
            return;
        }

        if (removeFile.canWrite() == false)
        {
            throw new IllegalArgumentException("Cannot write " + removeFile);
        }

        if (removeFile.isDirectory() == true)
        {
            if (debug == true)
                System.out.println("Skipping directory " + removeFile);

            // Skip
            return;
        }

        // This could be a BIG file, ergo long
        long removeLength = removeFile.length();

        int byteInt = 0;

        // The pass count is clamped to 1 through 100, so 0 gives one pass and 500 gives 100.
        if (numTimes <= 0)
            numTimes = 1;

        if (numTimes > 100)
            numTimes = 100;

        for (int j = 0; j < numTimes; j++)
        {
            // Each pass opens the file in "rw" mode and writes a zero byte at every offset below
            // the length read earlier, so the file size does not change.
            RandomAccessFile removeFileRa = new RandomAccessFile(removeFile,
                    "rw");

            for (long i = 0; i < removeLength; i++)
            {
                removeFileRa.seek(i);
                removeFileRa.write(byteInt);
            }

            removeFileRa.close();
        }

        // A failed delete does not throw, and its result is printed only in debug mode.
        boolean removed = removeFile.delete();

        if (debug == true)
            System.out.println("Shredder.doShred(" + removeFile + ") removed "
                    + removed + ", exists " + removeFile.exists()
                    + ", old length " + removeLength);
    }

    public static void main(String args[]) throws Exception
    {
        // Each command-line argument is shredded with a single pass.
        for (int i = 0; i < args.length; i++)
            doShred(new File(args[i]), 1);
    }
    private final static boolean debug = System.getProperty("debug", "false").equals("true");
}
