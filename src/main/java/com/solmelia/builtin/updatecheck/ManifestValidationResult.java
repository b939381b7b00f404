package com.solmelia.builtin.updatecheck;

/**
 * The outcomes of checking a remote update manifest; only JSON_VALID means the manifest can be
 * used.
 */
public enum ManifestValidationResult {
  // The supplied remote manifest URL is not a valid JSON file
  JSON_URL_FORMAT_ERROR,

  // The version retrieved does not match with the allowed json version string
  JSON_URL_VERSION_MISMATCH,

  // A provided apk file was not found in the manifest
  JSON_MISMATCH_APK_FILE,

  // A provided bb file was not found in the manifest
  JSON_MISMATCH_BB_FILE,

  // A provided system file was not found in the manifest
  JSON_MISMATCH_SYSTEM_FILE,

  // The JSON file is valid and can be used
  JSON_VALID,
}
