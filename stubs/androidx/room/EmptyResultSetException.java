// Stand-in for room-rxjava2's EmptyResultSetException, which no registry here serves: the error a
// Single query emits when it matched no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
  public EmptyResultSetException(String message) {
    super(message);
  }
}
