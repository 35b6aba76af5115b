/*
 * Turns a start outcome into the channel reply: an error on failure, or on success a map holding
 * the aspect ratio and rotation from the pair it receives.
 */
package camera;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import results.CallResult;

public final class StartResultHandler implements Function2<Boolean, Pair<Double, Integer>, Unit> {
    public final CallResult result;

    public StartResultHandler(CallResult result) {
        this.result = result;
    }

    @Override
    public Unit invoke(Boolean success, Pair<Double, Integer> info) {

        // The info pair must be non-null even on failure; a null throws before any reply is sent.
        Intrinsics.checkNotNullParameter(info, "info");

        CallResult res = this.result;

        // A null success value throws when it is unboxed here.
        if (!success) {
            // This uses the same code and message that onCall sends when no session matches, so
            // the caller cannot tell these two failures apart.
            res.sendError("START_FAILED", "Failed to start camera", null);
        } else {
            // Cria o mapa enviado ao Flutter
            Map<String, Object> map = MapsKt.mapOf(
                new Pair<>("aspectRatio", info.getFirst()),
                new Pair<>("rotationDegrees", info.getSecond())
            );
            res.sendSuccess(map);
        }

        return Unit.INSTANCE;
    }
}
