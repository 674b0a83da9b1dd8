/*
 * Lets Glide reread a ByteBuffer by moving its position back to 0 before each handoff. The limit
 * is left as it is, cleanup does nothing, and the Factory builds one rewinder for each buffer.
 */
package app.bytes;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
   
   private final ByteBuffer buffer;
   
   public ByteBufferRewinder(ByteBuffer buffer) {
      this.buffer = buffer;
   }
   
   @Override
   public void cleanup() {
   }
   
   /**
    * The cast to Buffer ties the call to Buffer's own position method, not to any ByteBuffer
    * override.
    */
   @Override
   public ByteBuffer rewindAndGet() {
      ((Buffer) buffer).position(0);
      return buffer;
   }
   
   public static class Factory implements DataRewinder.Factory<ByteBuffer> {
      
      @Override
      public Class<ByteBuffer> getDataClass() {
         return ByteBuffer.class;
      }
      
      @Override
      public DataRewinder<ByteBuffer> build(ByteBuffer data) {
         return new ByteBufferRewinder(data);
      }
   }
}
