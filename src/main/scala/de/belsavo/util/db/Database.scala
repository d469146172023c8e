package de.belsavo.util.db

import java.sql.{ DriverManager, Connection, PreparedStatement, ResultSet }
import de.belsavo.init
import resource._

object Database {

  def fromConnectionProperties = new Database(DbConfig.fromConnectionProperties)

}

class Database(configured: DbConfig) {

  Class.forName(configured.driverName)

  private def connect: Connection = {
    DriverManager.getConnection(configured.url, configured.user, configured.password)
  }

  /**
   * execute INSERT, UPDATE, DELETE SQL statements
   * @param sql the query string
   * @param args the query parameters
   * @return the row count for INSERT, UPDATE, DELETE
   */
  def update(sql: String, args: AnyRef*): Int = {
    execute(sql, args) {
      stmt => stmt.executeUpdate()
    }
  }

  /**
   * batch of 'update' queries. Total sum of changed rows returned.
   */
  def updateBatch(sql: String, argsBunch: Seq[Seq[AnyRef]]): Int = {
    // All argument sets share one connection, but each gets its own statement, closed before the
    // next; an empty argsBunch returns 0.
    managed(connect).acquireAndGet { conn =>
      (for (args <- argsBunch) yield {
        executeWithConnection(conn, sql, args) {
          stmt => stmt.executeUpdate()
        }
      }).sum
    }
  }

  /**
   * execute a SELECT SQL query
   * @param sql the query string
   * @param args the query parameters
   * @param f function used to create an instance of the desired type for each row
   * @return the resulting collection
   */
  def select[T](sql: String, args: AnyRef*)(f: (ResultSet) => T): Seq[T] = {
    execute(sql, args) {
      // The ResultSet is closed once processResults returns, so f must copy values out rather than
      // keep rs.
      stmt => managed(stmt.executeQuery()).acquireAndGet(processResults(_)(f))
    }
  }

  private def processResults[T](rs: ResultSet)(f: (ResultSet) => T): Seq[T] = {
    var accu: List[T] = Nil
    while (rs.next()) {
      // Prepending is constant time; the reverse below restores row order.
      accu = f(rs) :: accu
    }
    accu.reverse
  }

  private def executeWithConnection[T](conn: Connection, sql: String, args: Seq[AnyRef])(call: PreparedStatement => T): T = {
    managed(prepareStatement(conn, sql, args)).acquireAndGet {
      call
    }
  }

  /**
   * helper method abstracting the connection lifecycle management
   * @param sql SQL query
   * @param args query params
   * @param call function containing action to be executed
   * @return result of the action
   */
  private def execute[T](sql: String, args: Seq[AnyRef])(call: PreparedStatement => T): T = {
    // Each call opens a fresh connection and closes it after call returns.
    managed(connect).acquireAndGet { conn =>
      executeWithConnection(conn, sql, args)(call)
    }
  }

  /**
   * Preparares a Statement, setting all query params.
   * ResultSetType is TYPE_FORWARD_ONLY (allows only iterating ResultSet forwards)
   * and Concurrency is CONCUR_READ_ONLY (ResultSet can only be read).
   */
  private def prepareStatement(conn: Connection, sql: String, args: Seq[AnyRef]): PreparedStatement = {
    init(conn.prepareStatement(sql)) { stmt =>
      // JDBC parameter indexes start at 1, so args ("a", 5) set indexes 1 and 2; zip stops at the
      // last arg, and empty args set none.
      for ((index, arg) <- Stream.from(1) zip args) {
        stmt.setObject(index, arg)
      }
    }
  }

}
