// Stand-in for the host's MultiBufferSource: keeps a vertex buffer per render type; BufferSource
// records every vertex (position after the pose, colour) so runs and tests can read what was drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** One drawn vertex: its position after the pose matrix and its colour (0-255 each). */
        public record Vertex(float x, float y, float z, int r, int g, int b, int a) {
        }

        private final Map<RenderType, List<Vertex>> drawn = new LinkedHashMap<>();
        private int batches;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new Recorder(drawn.computeIfAbsent(type, t -> new ArrayList<>()));
        }

        /** Ends the frame's batch; the recorder keeps the vertices until clear. */
        public void endBatch() {
            // Only counts batches; the game's endBatch draws the buffers and empties them.
            batches++;
        }

        public int vertexCount() {
            int n = 0;
            for (List<Vertex> list : drawn.values()) n += list.size();
            return n;
        }

        public List<Vertex> vertices(RenderType type) {
            return Collections.unmodifiableList(drawn.getOrDefault(type, List.of()));
        }

        public Set<RenderType> renderTypes() { return Collections.unmodifiableSet(drawn.keySet()); }

        public void clear() {
            drawn.clear();
            batches = 0;
        }

        /** Appends one vertex per addVertex; the colour call that follows sets it on that vertex. */
        private static final class Recorder implements VertexConsumer {
            private final List<Vertex> out;

            Recorder(List<Vertex> out) {
                this.out = out;
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                out.add(new Vertex(x, y, z, 255, 255, 255, 255));
                return this;
            }

            @Override
            public VertexConsumer setColor(int r, int g, int b, int a) {
                if (out.isEmpty()) throw new IllegalStateException("setColor before addVertex");
                Vertex v = out.get(out.size() - 1);
                out.set(out.size() - 1, new Vertex(v.x(), v.y(), v.z(), r, g, b, a));
                return this;
            }

            /**
             * Dropped here, whereas the game's consumer writes UV, overlay, light and normal into
             * the buffer.
             */
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setOverlay(int overlay) { return this; }
            @Override public VertexConsumer setLight(int light) { return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        }
    }
}
