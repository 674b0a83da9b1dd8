/*
 * Factory whose one shared instance is created through the holder class on the first call to
 * create. Each get returns ProviderModule's default config, and a null config throws a
 * NullPointerException with the non-@Nullable message.
 */
package app.provider;

import app.bytes.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

public final class DefaultsProvider implements Factory<ProvidedConfig> {
   
   public static DefaultsProvider create() {
      return InstanceHolder.INSTANCE;
   }
   
   public static ProvidedConfig provideDefaults() {
      return Preconditions.checkNotNull(ProviderModule.provideConfig(),
            "Cannot return null from a non-@Nullable @Provides method");
   }
   
   @Override
   public ProvidedConfig get() {
      return provideDefaults();
   }
   
   private static final class InstanceHolder {
      
      private static final DefaultsProvider INSTANCE = new DefaultsProvider();
   }
}
