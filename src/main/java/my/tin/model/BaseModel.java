/*
 * Generic row model that keeps column names in fields and their values in a parallel values array,
 * with _id as the default primary key. Subclasses supply the columns through initFields. update
 * and delte turn these values into SQL against a database and table the caller supplies.
 */
package my.tin.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class BaseModel {

    public String _id;
    public String pkField ="_id";
    public String fields[];

    public String values[];
    public byte[] art_image;

    public BaseModel(){
        // initFields runs during construction, before subclass field initialisers, so it must
        // return its columns without relying on instance state.
        fields = initFields();
        values = new String[fields.length];
    }

    abstract public String[] initFields();
    public int getFieldsCount(){
        return fields.length;
    }

    public void SetPKFields( String fields){
        this.pkField = fields;
    }
    public void setFields(String fields[]) {
        this.fields = fields;
        // Replacing the columns also resets every value to null.
        values = new String[fields.length];
    }

    public void setValue(int index, String value){
        values[index] = value;
    }
    /**
     * Names not found in fields are ignored silently.
     */
    public void setValue( String field, String value){
        for( int i = 0; i < fields.length; i++) {
            if( field.equals( fields[i]) ){
                setValue(i, value);
                return;
            }
        }
    }


    public String getValue( int index) {
        return values[index];
    }
    public String getValue( String field){
        for( int i = 0; i < fields.length; i++) {
            if( field.equals( fields[i]) ) {
                return values[i];
            }
        }
        // An unknown name gives "" while a known but unset column gives null. update relies on
        // that null to skip a column.
        return "";
    }

    public byte[] getArtImage(){
        return art_image;
    }
    public void setArtImage(byte[] art_image){
        this.art_image = art_image;
    }

    public void update(SQLiteDatabase db, String _tablename) {

        String opt[] = null;

        if( getValue(pkField ) == null ) {

            new NullPointerException( "pk can not be null ");
        }

        ArrayList<String> tmp_list = new ArrayList<>();

        tmp_list.add(getValue(pkField));

        // Example: fields {_id, type, text} with values {"7", "am", null} give "update T set _id=
        // ? , type = ?  where _id = ?" with bound args {"7", "am", "7"}. The key value is bound
        // twice, columns holding null are left unchanged, and table and column names are formatted
        // straight into the SQL while only values are bound.
        String fields_and_opt_string = pkField +"= ?" ;
        for( int i = 0; i < fields.length; i++) {
            String f = fields[i];
            if( !f.equals(pkField) && getValue(f) != null) {
                fields_and_opt_string = fields_and_opt_string + String.format(" , %s = ? ", f );
                tmp_list.add( getValue(f) );
            }
        }

        tmp_list.add(getValue(pkField));


        opt = tmp_list.toArray(new String[tmp_list.size()]);

        db.execSQL( String.format("update %s set %s where %s = ?", _tablename, fields_and_opt_string, pkField ), opt);
    }
    public void delte(SQLiteDatabase db, String _tablename) {

        if( getValue(pkField ) == null ) {

            new NullPointerException( "pk can not be null ");
        }

        db.execSQL( String.format("delete from %s where %s=?", _tablename, pkField ), new String[]{getValue(pkField)});

    }

    public String getPkValue(){
        return getValue(pkField);
    }

    public boolean isFieldExist(String f) {
        boolean b = false;
        for (int i = 0; i < fields.length; i++) {
            if (f.equals(fields[i])) {
                b = true;
                return b;
            }
        }
        return b;
    }

}
