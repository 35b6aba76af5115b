/*
 * Packages a handler and an integer type into a Runnable whose run reports back to the handler
 * exactly once each time it executes. The caller decides where and when the task runs, since
 * nothing here schedules it.
 */
package camera;

import kotlin.Pair;

/** Replies to the handler with a fixed negative result, whatever the type. */
public final class DispatchTask implements Runnable {
      public final int type;
      public final StartResultHandler callback;

      public DispatchTask(
          StartResultHandler callback,
          int type) {
          this.type = type;
          this.callback = callback;
      }

      @Override
      public void run() {
        // Every case and the default pass false with a pair of 1.0 and 0, so any type, including
        // values outside 1 to 7, produces the same reply.
        switch ( type ) {
          case 1: callback.invoke(false, new Pair<>(1.0, 0)); break;
          case 2: callback.invoke(false, new Pair<>(1.0, 0)); break;
          case 3: callback.invoke(false, new Pair<>(1.0, 0)); break;
          case 4: callback.invoke(false, new Pair<>(1.0, 0)); break;
          case 5: callback.invoke(false, new Pair<>(1.0, 0)); break;
          case 6: callback.invoke(false, new Pair<>(1.0, 0)); break;
          case 7: callback.invoke(false, new Pair<>(1.0, 0)); break;
          default: callback.invoke(false, new Pair<>(1.0, 0)); break;
        }
      }
    }
