/*
 * Stand-in for the maker's library genex.lib, which is not served by any registry: the storage of
 * paths, patterns and values between sessions, as Parameters calls it. Any enum can be a key; its
 * name is the stored name.
 */
package genex.lib.parameters;

public interface ParamStorage {

  /** @return the stored value, 0 when unset */
  double getDouble(Enum<?> key);

  void setDouble(Enum<?> key, double value);

  /** @return the stored string, "" when unset */
  String getString(Enum<?> key);

  /** @return the stored folder, "" when unset */
  String getDir(Enum<?> key);

  void setDir(Enum<?> key, String dir);

  /** @return the stored file-name pattern, "" when unset */
  String getPattern(Enum<?> key);

  void setPattern(Enum<?> key, String pattern);

  /** @return the path stored with setDir, or defaultFile when unset */
  String getFile(Enum<?> key, String defaultFile);
}
