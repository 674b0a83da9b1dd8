/*
 * Factory with one shared instance, created through the holder class when create is first called.
 * Each get asks ProviderModule for the alternate config, and a null result throws a
 * NullPointerException with the given message.
 */
package app.provider;

import app.bytes.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

public final class AltDefaultsProvider implements Factory<ProvidedConfig> {
   
   public static AltDefaultsProvider create() {
      return InstanceHolder.INSTANCE;
   }
   
   public static ProvidedConfig provideAlternate() {
      return Preconditions.checkNotNull(ProviderModule.provideAltConfig(),
            "Cannot return null from a non-@Nullable @Provides method");
   }
   
   @Override
   public ProvidedConfig get() {
      return provideAlternate();
   }
   
   private static final class InstanceHolder {
      
      private static final AltDefaultsProvider INSTANCE = new AltDefaultsProvider();
   }
}
