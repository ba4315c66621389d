/*
 * Stand-in for the maker's library genex.lib, which is not served by any registry: ParamStorage
 * kept in the user's java.util.prefs node of this package, so values outlive the JVM.
 */
package genex.lib.parameters;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class JPreferencesStorage implements ParamStorage {

  private static final String DIR = ".dir";
  private static final String PATTERN = ".pattern";

  private final Preferences prefs = Preferences.userNodeForPackage(JPreferencesStorage.class);

  @Override
  public double getDouble(Enum<?> key) {
    return prefs.getDouble(key.name(), 0);
  }

  @Override
  public void setDouble(Enum<?> key, double value) {
    prefs.putDouble(key.name(), value);
    flush();
  }

  @Override
  public String getString(Enum<?> key) {
    return prefs.get(key.name(), "");
  }

  @Override
  public String getDir(Enum<?> key) {
    return prefs.get(key.name() + DIR, "");
  }

  @Override
  public void setDir(Enum<?> key, String dir) {
    prefs.put(key.name() + DIR, dir);
    flush();
  }

  @Override
  public String getPattern(Enum<?> key) {
    return prefs.get(key.name() + PATTERN, "");
  }

  @Override
  public void setPattern(Enum<?> key, String pattern) {
    prefs.put(key.name() + PATTERN, pattern);
    flush();
  }

  @Override
  public String getFile(Enum<?> key, String defaultFile) {
    return prefs.get(key.name() + DIR, defaultFile);
  }

  private void flush() {
    try {
      prefs.flush();
    } catch (BackingStoreException e) {
      throw new IllegalStateException(e);
    }
  }
}
