/*
 * Maps one row of the FileEntityDevice join table, pairing a file entity with a device through
 * foreign columns that hold their _id values. Either side can be set from a loaded model or from
 * an id alone.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.DeviceModel;
import com.elvato.rrtrading.models.mainmodels.FileEntityModel;

@DatabaseTable(tableName = FileEntityDevice.TABLE_NAME)
public class FileEntityDevice extends ManyToManyRelation {

    public static final String TABLE_NAME = "FileEntityDevice";

    public static final String DEVICE_COLUMN = "device";
    public static final String FILE_ENTITY_COLUMN = "fileEntity";

    @DatabaseField(columnName = DEVICE_COLUMN, foreign = true, foreignColumnName = "_id")
    private DeviceModel device;

    @DatabaseField(columnName = FILE_ENTITY_COLUMN, foreign = true, foreignColumnName = "_id")
    private FileEntityModel fileEntity;


    public DeviceModel getDevice() {
        return device;
    }

    public void setDevice(DeviceModel device) {
        this.device = device;
    }

    public FileEntityModel getFileEntity() {
        return fileEntity;
    }

    public void setFileEntity(FileEntityModel fileEntity) {
        this.fileEntity = fileEntity;
    }

    public void setDevice(int id) {
        // Without an attached device, a placeholder holding only the id is created. With one, its
        // id is overwritten in place, which also changes it for any other holder of that object.
        if (device == null) {
            device = new DeviceModel();
        }
        device.setId(id);
    }

    public void setFileEntity(int id) {
        // The same rule applies to the file entity side.
        if (fileEntity == null) {
            fileEntity = new FileEntityModel();
        }
        fileEntity.setId(id);
    }

}
