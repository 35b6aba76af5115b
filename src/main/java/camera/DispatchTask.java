package camera;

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
        switch ( type ) {
          case 1: callback.i(false, new s3.b_2(1.0, 0)); break;
          case 2: callback.i(false, new s3.b_2(1.0, 0)); break;
          case 3: callback.i(false, new s3.b_2(1.0, 0)); break;
          case 4: callback.i(false, new s3.b_2(1.0, 0)); break;
          case 5: callback.i(false, new s3.b_2(1.0, 0)); break;
          case 6: callback.i(false, new s3.b_2(1.0, 0)); break;
          case 7: callback.i(false, new s3.b_2(1.0, 0)); break;
          default: callback.i(false, new s3.b_2(1.0, 0)); break;
        }
      }
    }
