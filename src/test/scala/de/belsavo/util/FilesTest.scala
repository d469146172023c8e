/*
 * Tests the file helper object Files: name and path extensions on File, string helpers that work
 * on quoted paths, copying, temporary files, reading through FileWorker callbacks, zip extraction,
 * launching external programs, and the command parser and forked executor. JUnit builds a new
 * instance for each test method, so each test gets its own temporary directory. The After hook
 * deletes that directory recursively with the helper under test, so file names can repeat across
 * tests. The process tests rely on /bin/sh, true and a shell script with touch, so they assume a
 * Unix-like system.
 */
package de.belsavo.util

import java.io.{ BufferedReader, File, FileOutputStream, IOException }
import java.nio.charset.StandardCharsets.UTF_8
import java.util.zip.{ ZipEntry, ZipOutputStream }

import de.belsavo.util.Files._
import de.belsavo.util.process.{ CommandParser, ForkedCommandExecutor }
import org.junit.Assert._
import org.junit.{ After, Test }
import scalaz.NonEmptyList

import scala.util.{ Failure, Success }

object FilesTest {
  /**
   * Writes the name and byte pairs as zip entries in the given order and returns the archive;
   * names are stored as given, which lets a test put a parent-directory segment into an entry
   * name.
   */
  def zip(target: File, entries: (String, Array[Byte])*): File = {
    val out = new ZipOutputStream(new FileOutputStream(target))
    try for ((name, content) <- entries) {
      out.putNextEntry(new ZipEntry(name))
      out.write(content)
      out.closeEntry()
    } finally out.close()
    target
  }
}

class FilesTest {
  import FilesTest.zip

  private val folder = java.nio.file.Files.createTempDirectory("files-test").toFile

  @After def cleanUp(): Unit = deleteDirectory(folder)

  private def write(f: File, content: String): File = {
    // Creates missing parent directories so nested paths such as source/sub/b.txt can be written
    // in one call.
    f.getParentFile.mkdirs()
    writeFileContent(content.getBytes(UTF_8), f)
    f
  }

  private def read(f: File) = new String(getFileContent(f), UTF_8)

  /**
   * Polls every 20 ms for up to ten seconds, for files written by a process whose effect may show
   * up after the call that started it returns.
   */
  private def awaitFile(f: File): Unit = {
    val until = System.currentTimeMillis + 10000
    while (!f.exists && System.currentTimeMillis < until) Thread.sleep(20)
    assertTrue(s"$f was not written", f.exists)
  }

  @Test def namesAndPathsJob(): Unit = {
    val report = file("dir/report.tar.gz")
    assertEquals("report.tar.gz", report.name)
    // Only the last dot counts, so report.tar.gz has the extension gz and the base name
    // report.tar.
    assertEquals(Some("gz"), report.extension)
    assertEquals("report.tar", report.baseName)
    assertEquals(new File("dir/report.tar.pdf"), report.withNewExtension("pdf"))
    assertEquals(Some(new File("dir")), report.parent)
    assertEquals(None, file("README").extension)
    // A name without an extension gets the new one appended.
    assertEquals(new File("README.txt"), file("README").withNewExtension("txt"))
    assertEquals(new File("a/b/c"), path("a", "b", "c"))
    assertEquals(new File("a", "b"), file("a") / "b")
    assertEquals(new File("x.txt").getAbsolutePath, file("x.txt").absolutePath)
  }

  @Test def stringHelpersForNamesInQuotes(): Unit = {
    assertEquals("a.txt", substringInBetweenTheTwoFirstQuotesIn("open \"a.txt\" now"))
    assertEquals("no quotes", substringInBetweenTheTwoFirstQuotesIn("no quotes"))
    // The extension is read from the text between the first two quotes, with the #page fragment
    // dropped and backslash separators handled.
    assertEquals("pdf", getFileExtension("open \"C:\\doc\\report.pdf#page=2\""))
    assertEquals("", getFileExtension("\"/srv/README\""))
    // A dot in a directory name, as in v1.2, is not taken as an extension when the file name
    // itself has none.
    assertEquals("", getFileExtension("\"C:\\v1.2\\README\""))
    assertEquals("gz", getFileExtension("report.tar.gz"))
    assertEquals("dir/report.tar", cutExtension("dir/report.tar.gz"))
    assertEquals("dir/report.pdf", replaceExtension("dir/report.txt", "pdf"))
    // An empty new extension is refused with IllegalArgumentException.
    try { replaceExtension("a.txt", ""); fail() } catch { case _: IllegalArgumentException => }
    // fileExists also strips the surrounding quotes before it checks the path.
    assertTrue(fileExists("\"" + write(folder / "q.txt", "").getPath + "\""))
    assertFalse(fileExists("\"" + (folder / "missing").getPath + "\""))
  }

  @Test def copyReadWriteAndDeleteJob(): Unit = {
    val source = folder / "source"
    write(source / "a.txt", "A")
    write(source / "sub" / "b.txt", "B")
    val target = folder / "target"
    copyDirectoryTo(source, target)
    assertEquals("A", read(target / "a.txt"))
    assertEquals("B", read(target / "sub" / "b.txt"))
    // Copying a directory onto a path that resolves to itself, and a file onto itself, must leave
    // the content intact.
    copyDirectoryTo(source, new File(source, "../source"))
    copyFileTo(source / "a.txt", source / "a.txt")
    assertEquals("A", read(source / "a.txt"))

    val temporaryFolder = createTempDirectory("tmp", folder)
    assertTrue(temporaryFolder.isDirectory)
    // Compared canonically because the temporary directory's path may pass through symbolic links.
    assertEquals(folder.getCanonicalFile, temporaryFolder.getParentFile.getCanonicalFile)
    val temporary = createTemporaryFile("base", "xml", temporaryFolder)
    assertTrue(temporary.isFile && temporary.name.startsWith("base") && temporary.name.endsWith(".xml"))

    // The worker keeps the reader so the test can check afterwards that processFile closed it;
    // reading a closed BufferedReader throws IOException.
    var reader: BufferedReader = null
    assertEquals("A", processFile(source / "a.txt", new FileWorker[String] {
      def apply(r: BufferedReader) = { reader = r; r.readLine }
    }))
    try { reader.readLine; fail("reader still open") } catch { case _: IOException => }
    // This overload decodes the file with the named charset.
    assertEquals("B", processFile(source / "sub" / "b.txt", "UTF-8", new FileWorker[String] {
      def apply(r: BufferedReader) = r.readLine }))

    assertTrue(deleteDirectory(source))
    assertFalse(source.exists)
  }

  @Test def unzipJob(): Unit = {
    val archive = zip(folder / "a.zip", "top.txt" -> "T".getBytes(UTF_8), "dir/inner.txt" -> "I".getBytes(UTF_8))
    unzip(archive, folder / "out")
    assertEquals("T", read(folder / "out" / "top.txt"))
    assertEquals("I", read(folder / "out" / "dir" / "inner.txt"))
  }

  @Test def unzipTakesArchivePathsWithBlanksAndHashes(): Unit = {
    (folder / "my archives").mkdirs()
    // Blanks and a hash in the archive's path must not stop unzip from opening it.
    unzip(zip(folder / "my archives" / "set #1.zip", "a.txt" -> "A".getBytes(UTF_8)), folder / "out")
    assertEquals("A", read(folder / "out" / "a.txt"))
  }

  @Test def unzipRefusesEntriesOutsideTheTarget(): Unit = {
    val archive = zip(folder / "evil.zip", "../evil.txt" -> "E".getBytes(UTF_8))
    // The entry's parent-directory segment would resolve outside the target, so unzip must throw
    // IOException and write nothing above the target.
    try { unzip(archive, folder / "out"); fail() } catch { case _: IOException => }
    assertFalse((folder / "evil.txt").exists)
  }

  @Test def openFileJob(): Unit = {
    val written = folder / "opened.txt"
    // The {0} placeholder in the argument template is filled from the array; the quoted part stays
    // one argument for sh -c, which writes the file.
    val process = openFile("/bin/sh", "-c \"echo opened > {0}\"", Array(written.getPath))
    assertEquals(0, process.get.exitValue)
    assertEquals("opened\n", read(written))
    // An unbalanced quote makes the argument text unparseable, so openFile returns None and starts
    // nothing.
    assertEquals(None, openFile("/bin/sh", "\"unbalanced", Array()))
  }

  @Test def openFileWithOperatingSystemRunsAnExecutableWithoutAnOpener(): Unit = {
    val marker = folder / "marker"
    val script = write(folder / "script.sh", s"#!/bin/sh\ntouch '${marker.getPath}'\n")
    script.setExecutable(true)
    val process = openFileWithOperatingSystem(script.getPath)
    assertEquals(0, process.get.exitValue)
    // The marker is awaited separately, because the script's effect may become visible only after
    // the returned value is read.
    awaitFile(marker)
    // A missing file gives a Failure rather than an exception.
    assertTrue(openFileWithOperatingSystem((folder / "missing").getPath).isFailure)
  }

  @Test def commandParserAndExecutorJob(): Unit = {
    // Blanks separate arguments and double quotes group them; runs of blanks and blanks at either
    // end produce no empty arguments, while an explicit "" produces one.
    assertEquals(Some(NonEmptyList("a", "b c", "d")), CommandParser.parse(" a \"b c\"  d "))
    assertEquals(Some(NonEmptyList("")), CommandParser.parse("\"\""))
    // Empty input and an unclosed quote both give None.
    assertEquals(None, CommandParser.parse(""))
    assertEquals(None, CommandParser.parse("a \"b"))
    val executor = ForkedCommandExecutor.loggingExecutor
    // executeAndWait wraps the exit code in Success even when it is non-zero, and gives a Failure
    // when the program cannot be started.
    assertEquals(Success(3), executor.executeAndWait(NonEmptyList("/bin/sh", "-c", "exit 3")))
    assertEquals(Success(0), executor.executeAndWait(NonEmptyList("true")))
    assertTrue(executor.executeAndWait(NonEmptyList((folder / "no-such-program").getPath)).isInstanceOf[Failure[_]])
  }
}
