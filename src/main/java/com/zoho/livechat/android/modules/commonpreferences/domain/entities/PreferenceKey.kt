/*
 * Names the library's stored settings. The repository uses each constant's name as its
 * SharedPreferences key, so renaming or removing a constant abandons values already saved.
 */
package com.zoho.livechat.android.modules.commonpreferences.domain.entities

/**
 * The keys of the library's shared preferences.
 */
enum class PreferenceKey {
    DatabaseEncryptionPassPhrase,
    LauncherVisibilityMode,
    CustomLauncherVisibilityMode,
    EnableDragDismissing,
    VisitorName,
    ChatWaitingTime,
    AppStatus,
    AnnonId,
    AuthType,
    AuthUniqueVisitorId,
    AuthToken,
    AccessToken,
    RefreshToken,
    AccessTokenExpiryTime
}
