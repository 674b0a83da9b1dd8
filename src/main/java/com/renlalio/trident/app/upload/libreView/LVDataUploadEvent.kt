package com.renlalio.trident.app.upload.libreView

import com.renlalio.trident.app.database.RealmDatabaseSetup.RealmTableName

/// @brief Event that asks for a record of the given type and number to be queued for upload.
class LVDataUploadEvent(
        val recordNumber: Long,
        val recordType: RealmTableName) : LVEvent()
{
    /**
     * Widens an Int record number to the Long form.
     */
    constructor(recordNumber: Int,
                recordType: RealmTableName) : this(recordNumber.toLong(), recordType);
}
