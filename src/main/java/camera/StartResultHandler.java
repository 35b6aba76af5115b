package camera;

import D3.p_2;

import java.util.Map;

import t3.q_2;

public final class StartResultHandler implements p_2 {
    public final M2.g_2 result;

    public StartResultHandler(M2.g_2 result) {
        this.result = result;
    }

    @Override
    public Object i(Object success, Object previewInfo) {
        boolean isSuccess = (Boolean) success;
        s3.b_2 info = (s3.b_2) previewInfo;

        E3.h_2.e(info, "info");

        M2.g_2 res = this.result;

        // A failure sends only an error code and a message. The aspect ratio and rotation in info
        // are dropped.
        if (!isSuccess) {
            res.a("START_FAILED", "Failed to start camera", null);
        } else {
            // Cria o mapa enviado ao Flutter
            Map<String, Object> map = q_2.i0(
                new s3.b_2("aspectRatio", info.l),
                new s3.b_2("rotationDegrees", info.m)
            );
            // These keys match the ones in the map that updateOrientation returns in CameraPlugin.
            res.c(map);
        }

        return s3.g_2.a;
    }
}
