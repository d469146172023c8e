package de.belsavo.util

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.BufferedReader
import java.nio.charset.Charset
import java.text.MessageFormat
import scala.sys.process.Process
import scala.util.Try
/* scalaz */
import scalaz.NonEmptyList
/* scala-arm */
import resource.managed
/* scala-io */
import scalax.file.Path
import scalax.file.ImplicitConversions.defaultPath2jfile
import org.apache.commons.lang3.SystemUtils
import de.belsavo.util.process.{ CommandParser, ForkedCommandExecutor }

/**
 * Provides some helpful methods and classes for File and Path
 * operations.
 *
 */
object Files {

  def file(path: String): File = new File(path)

  /**
   * This class encapsulates a java.io.File to enrich it with some
   * helper methods.
   *
   */
  final implicit class EnrichedFile(val wrapped: File) extends AnyVal {
    /**
     * Returns a file which name is built from `this.name/child`
     * @param child The name of the child which will be appended to
     * this file's name
     * @return A file with the specified child
     */
    def /(child: String): File = new File(wrapped, child)

    /**
     * @return Just the name of the file.
     */
    def name: String = wrapped.getName

    /**
     * Returns an option to the parent folder. The option is None, if
     * there is no parent folder.
     * 
     * @return Some(parentFolder) or None
     */
    def parent: Option[File] = Option(wrapped.getParentFile())

    /**
     * @return extension of the file, or None if the file has no extension
     */
    def extension: Option[String] = Path(name).extension

    /**
     * Produce a new file, which has a different extension.
     *
     * @param ext The extension to use, must not be null or empty
     */
    def withNewExtension(ext: String): File = {
      Precondition.require(ext != null && !ext.isEmpty(), "extension must not be null or empty")
      // With no parent, File(null, child) yields just the new name. Example: "dir/report.txt" with
      // "pdf" gives "dir/report.pdf".
      new EnrichedFile(wrapped.getParentFile()) / s"$baseName.$ext"
    }

    /**
     * @return a new file with the extension removed.
     */
    def withoutExtension: File = {
      new EnrichedFile(wrapped.getParentFile()) / baseName
    }

    /**
     * @return the file name without the extension.
     */
    def baseName: String = Path(name).simpleName

    /**
     * @return the canonical form of the file.
     */
    def canonical: File = wrapped.getCanonicalFile()

    /**
     * @return the absolute form of the file.
     */
    def absolute: File = wrapped.getAbsoluteFile()

    /**
     * @return the path of the file.
     */
    def path: String = wrapped.getPath()

    /**
     * @return the canonical form of the path.
     */
    def canonicalPath: String = canonical.path

    /**
     * @return the absolute form of the path.
     */
    def absolutePath: String = absolute.path
  }

  @throws(classOf[IOException])
  def haveSamePath(first: File, second: File): Boolean =
    // Canonical forms resolve "..", "." and symbolic links, so two spellings of one file compare
    // equal; resolving them may throw IOException.
    first.canonical == second.canonical

  @throws(classOf[IOException])
  def copyDirectoryTo(sourceDirectory: File, destDirectory: File): Unit = {
    // Copying a directory onto itself is skipped entirely.
    if (!haveSamePath(sourceDirectory, destDirectory)) {
      if (!destDirectory.exists) {
        destDirectory.mkdirs
      }
      // listFiles returns null when the source is not a readable directory; Option turns that into
      // copying nothing.
      Option(sourceDirectory.listFiles).foreach(_.foreach { file =>
        val destFile = destDirectory / file.name
        if (file.isDirectory) copyDirectoryTo(file, destFile) else copyFileTo(file, destFile)
      })
    }
  }

  @throws(classOf[IOException])
  def copyFileTo(in: File, out: File): Unit = if (!haveSamePath(in, out)) Path(in) copyDataTo Path(out)

  /**
   * Creates a temporary directory.
   *
   * @param prefix the prefix to use for the directory name
   * @param dir the parent directory, where the temporary directory will be created
   *
   * @return The newly created temporary directory
   */
  def createTempDirectory(prefix: String, dir: File): File =
    // The final false keeps the directory after the JVM exits.
    Path.createTempDirectory(prefix, "tmp", dir.path, false)

  /**
   * Deletes a directory including all children.
   *
   * @param directory A reference to the folder to delete
   * @return TRUE in case of success, FALSE else
   */
  def deleteDirectory(directory: File): Boolean = {
    // Any exception from the deletion is reported as false instead of being thrown.
    Try(Path(directory).deleteRecursively()).isSuccess
  }

  /**
   * Checks if the file, which name is contained in the string `fileName`,
   * exists.
   *
   * @param fileName A string containing a file name within quotation marks
   * @return TRUE, if the file exists, FALSE otherwise
   */
  def fileExists(fileName: String): Boolean = {
    file(substringInBetweenTheTwoFirstQuotesIn(fileName)).exists()
  }

  /**
   * Searches and returns the substring in between the first two
   * appearances of `'"'`. If there aren't at least two occurences
   * of this char, the whole string is returned.
   *
   * @param filename the string to search in.
   */
  def substringInBetweenTheTwoFirstQuotesIn(filename: String): String = {
    // True when there are zero or one quotes, since both indexes are then -1 or the same. Example:
    // `open "a.txt" now` gives `a.txt`; with three quotes only the first two count.
    if (filename.indexOf('"') == filename.lastIndexOf('"')) {
      filename
    } else {
      val afterFirstQuote = filename.substring(filename.indexOf('"') + 1)
      afterFirstQuote.substring(0, afterFirstQuote.indexOf('"'))
    }
  }

  /**
   * Determines the extension of the file specified in the string
   * `fileName`. `fileName` may contain some explanation and the
   * path, but the interesting part has to be in quotation marks.
   *
   * @param fileName A string containing (besides eventual other chars) the filepath within `""`
   * @return the extension of the file or an empty string if the file has no extension
   */
  def getFileExtension(fileName: String): String = {
    val unquoted = substringInBetweenTheTwoFirstQuotesIn(fileName)
    val dot = unquoted.lastIndexOf(".")
    // No dot, or a dot only in a folder name, means no extension; -1 is never above the max.
    val ext = if (dot <= math.max(unquoted.lastIndexOf('/'), unquoted.lastIndexOf('\\'))) "" else unquoted.substring(dot + 1).trim()
    // Drops a trailing fragment, e.g. `"C:\doc\report.pdf#page=2"` gives "pdf".
    if (ext.indexOf('#') != -1) {
      ext.substring(0, ext.indexOf('#'))
    } else {
      ext
    }
  }

  /**
   * Returns the path of the file, but without any extension.
   *
   * @param filePath The path to the file
   * @return The path of the file without the usual file extension
   */
  def cutExtension(filePath: String): String = file(filePath).withoutExtension.path

  /**
   * Replaces or appends a file extension.
   *
   * @param filePath The path to the file, where the extension should be replaced
   * @param ext The new extension (without the dot), must not be null or empty
   * @return The new filepath with the replaced extension
   */
  def replaceExtension(filePath: String, ext: String): String = {
    file(filePath).withNewExtension(ext).path
  }

  /**
   * Returns this file's complete content in a byte array
   *
   * @param in the file which contents should be read
   * @return An array containing all the data of the file
   */
  @throws(classOf[IOException])
  def getFileContent(in: File): Array[Byte] = Path(in).byteArray

  /**
   * Creates a new temporary file whose name starts with baseName and ends with the extension.
   * 
   * @param baseName The start of the file name
   * @param extension The file extension
   * @param parentDirectory The folder, in which to create the file
   * 
   * @return A file object of the new temporary file
   */
  def createTemporaryFile(baseName: String, extension: String, parentDirectory: File): File = {
    // The dot is added here, so extension is passed without it.
    Path.createTempFile(baseName, s".$extension", parentDirectory.path, false)
  }

  /**
   * Opens a file in an external editor.
   * @param editorPath The path to the external editor
   * @param callFormat The call format for making the editor open the file
   * @param fileNames An array of file names, which are put into the call
   * string instead of `{i}` where i is the number in the array
   * 
   * @return The started process running the editor or [[None]] if the
   * command string was not parsable.
   */
  def openFile(editorPath: String,
               callFormat: String,
               fileNames: Array[String]): Option[Process] = {

    import de.belsavo.util.process.ForkedCommandExecutor._

    for {
      // MessageFormat treats apostrophes as quoting, so a single quote in callFormat must be
      // doubled to appear literally.
      args ← CommandParser.parse(MessageFormat.format(callFormat, fileNames: _*))
      argList = args.list
      // The editor path is always the first element, so callFormat holds only the arguments, e.g.
      // `-n {0}` with "a.txt".
      command = NonEmptyList.nel(editorPath, argList)
      // A process that fails to start also yields None, not only an unparsable command.
      process ← loggingExecutor.executeAsync(command).toOption
    } yield process

  }

  /**
   * Open the given file with the associated application of the operating system
   * 
   * @param filename The filepath to the file to open
   */
  def openFileWithOperatingSystem(filename: String): Try[Process] = {
    val executor = ForkedCommandExecutor.loggingExecutor
    
    val command = {
      if (SystemUtils.IS_OS_WINDOWS) {
        // Hands the file to the Windows shell, which opens it with its associated application.
        NonEmptyList("rundll32.exe", "url.dll,FileProtocolHandler", filename)
      } else if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_UNIX) {
        // On Unix the first root is "/", giving /usr/bin.
        val bin = Path.roots.head / "usr" / "bin"
        val fileAssocCmdGnome = bin / "gnome-open"
        val fileAssocCmdKDE = bin / "kfmclient"
        if (fileAssocCmdGnome.canExecute) {
          NonEmptyList(fileAssocCmdGnome.path, filename)
        } else if (fileAssocCmdKDE.canExecute) {
          NonEmptyList(fileAssocCmdKDE.path, "exec", filename)
        } else {
          // Without a known opener the file itself is run as the command, which only works if it
          // is executable.
          NonEmptyList(filename)
        }
      } else {
        NonEmptyList(filename)
      }
    }

    // A launch failure comes back as a Failure instead of being thrown.
    executor.executeAsync(command)
  }

  def unzip(zipFile: File, target: File): Unit = {
    import java.net.URI
    import java.nio.file.{ FileSystems, Files => NioFiles, Paths, SimpleFileVisitor }
    import java.nio.file.attribute.BasicFileAttributes
    import java.nio.file.{ FileVisitResult, StandardCopyOption }

    val targetPath = target.toPath()
    if (NioFiles.notExists(targetPath)) {
      NioFiles.createDirectories(targetPath)
    }

    // Normalized and absolute so that resolved paths and the base are compared in the same form.
    val basePath = targetPath.toAbsolutePath().normalize()
    def resolveInTarget(entry: java.nio.file.Path): java.nio.file.Path = {
      // Zip paths start with "/", but joining them as a later string argument appends them under
      // basePath instead of replacing it; normalize then folds any ".." so the check above sees
      // the real location.
      val resolved = Paths.get(basePath.toString, entry.toString).normalize()
      // Path.startsWith compares whole name elements, so an entry that normalizes to "../evil" or
      // to a sibling such as "/target2" is rejected rather than written outside the target.
      if (!resolved.startsWith(basePath)) {
        throw new IOException(s"Entry is outside of the target directory: $entry")
      }
      resolved
    }

    // An empty environment map opens the existing archive read-only as a file system; it does not
    // create one.
    val zipFileSystem = FileSystems.newFileSystem(URI.create("jar:" + zipFile.toURI), new java.util.HashMap[String, Any]())
    try {
      NioFiles.walkFileTree(zipFileSystem.getPath("/"), new SimpleFileVisitor[java.nio.file.Path] {
        override def visitFile(file: java.nio.file.Path, attrs: BasicFileAttributes): FileVisitResult = {
          val destFile = resolveInTarget(file);
          NioFiles.copy(file, destFile, StandardCopyOption.REPLACE_EXISTING)
          return FileVisitResult.CONTINUE;
        }

        // Runs before a directory's children are visited, so every parent exists by the time
        // visitFile copies into it; the zip root "/" resolves to basePath itself.
        override def preVisitDirectory(dir: java.nio.file.Path, attrs: BasicFileAttributes): FileVisitResult = {
          val dirToCreate = resolveInTarget(dir)
          if (NioFiles.notExists(dirToCreate)) {
            NioFiles.createDirectory(dirToCreate)
          }
          return FileVisitResult.CONTINUE;
        }
      })
    } finally {
      // Closed in finally so the archive is released even when an entry escapes the target or a
      // copy fails.
      zipFileSystem.close()
    }

  }

  /**
   * Writes the given data into the file, which is given as byte array.
   *
   * @param f file where the data should be written to
   * @param data The byte array which holds the data
   */
  @throws(classOf[IOException])
  def writeFileContent(data: Array[Byte], f: File): Unit = Path(f).write(data)

  /**
   * Provides a new [[java.io.BufferedReader]] for the file and
   * calls the provided worker with the reader.
   *
   * The encoding of the file is determined by the default encoding of
   * the JVM.
   *
   * @param file The file to read the lines from
   * @param worker The implementation of the processor worker, which
   * does something with all the lines of the file
   */
  @throws(classOf[IOException])
  def processFile[A](file: File, worker: FileWorker[A]): A = {

    processFile(file, Charset.defaultCharset().name(), worker)

  }

  /**
   * Provides a new [[java.io.BufferedReader]] for the file and
   * calls the provided worker with the reader.
   *
   * @param file The file to call the worker with
   * @param encoding The name of the (character) encoding of the file's data
   * @param worker The implementation of the processor worker, which
   * does something with all the lines of the file
   */
  @throws(classOf[IOException])
  def processFile[A](file: File, encoding: String, worker: FileWorker[A]): A = {

    val processedInput =
      for {
        // If the reader cannot be built, for example for an unknown encoding, the already opened
        // stream is still closed.
        stream ← managed(new FileInputStream(file))
        reader ← managed(new InputStreamReader(stream, encoding))
        input ← managed(new BufferedReader(reader))
      } yield {
        input
      }

    // All three resources are closed in reverse order once the worker returns or throws, so the
    // worker must not keep the reader.
    processedInput.acquireAndGet { reader ⇒ worker(reader) }

  }

  /**
   *  Returns a new file, which starts at `ancestor` and has all
   *  `descendants` appended in order.
   */
  @scala.annotation.varargs
  def path(ancestor: String, descendants: String*): File = (file(ancestor) /: descendants)(_ / _)

}
