package app.recorder

import io.flutter.embedding.engine.renderer.SurfaceProducer

/** A texture's surface producer and the renderer that draws into it. */
class SurfaceEntry(val producer: SurfaceProducer, val renderer: GlRenderer)
