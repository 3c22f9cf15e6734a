// Stand-in for room-rxjava2's RxRoom, which no registry here serves: only createSingle, the one
// member the DAO implementations call, is provided, and it hands the query to RxJava 2 the way
// room-rxjava2 2.2.5 does.
package androidx.room;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.concurrent.Callable;

public class RxRoom {
  private RxRoom() {
  }

  /**
   * Runs {@code callable} on each subscription, on the thread the Single is subscribed on, and
   * emits its result. An exception thrown by the callable (EmptyResultSetException for a query that
   * matched no row) is delivered to the subscriber as an error, and is dropped instead of going to
   * RxJavaPlugins when the subscriber has already disposed.
   */
  public static <T> Single<T> createSingle(final Callable<T> callable) {
    return Single.create(new SingleOnSubscribe<T>() {
      @Override
      public void subscribe(SingleEmitter<T> emitter) throws Exception {
        final T result;
        try {
          result = callable.call();
        } catch (Exception e) {
          emitter.tryOnError(e);
          return;
        }
        emitter.onSuccess(result);
      }
    });
  }
}
