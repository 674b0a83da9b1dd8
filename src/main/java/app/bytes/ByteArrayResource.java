/*
 * Wraps a byte array, rejected if null, as a Glide resource sized by its length. get returns that
 * same array every time, and recycle does nothing, so nothing is pooled or freed.
 */
package app.bytes;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
   
   private final byte[] bytes;
   
   public ByteArrayResource(byte[] bytes) {
      this.bytes = Preconditions.checkNotNull(bytes);
   }
   
   @Override
   public Class<byte[]> getResourceClass() {
      return byte[].class;
   }
   
   @Override
   public byte[] get() {
      return bytes;
   }
   
   @Override
   public int getSize() {
      return bytes.length;
   }
   
   @Override
   public void recycle() {
   }
}
