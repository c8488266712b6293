/*
 * Maps one row of the area table for two ORM libraries and loads that area's prayer-time data for
 * a month from a JSON file under files/mysolat, named by area code and month. The downloaded field
 * holds the last 1-based month whose file was saved, or 0, and getDownloaded hides values left
 * from a past year. Both loadData methods read the whole file, parse it with Gson into a Waktu and
 * return null on any failure.
 */
package talvoto;

import android.content.Context;

import com.jalverel.sorma.annotation.Table;
import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

@Table(autoId = true, create = "create table if not exists area ( id INTEGER primary key autoincrement, stateId INTEGER, name text, code text, fav tinyint, negeri text, downloaded INTEGER)", name = "area", keyColumn = "id")
@com.orm.dsl.Table(name = "area")
public class Area extends SugarRecord {
    @Column(name = "id")
    private Long id;
    @Column(name = "name")
    private String name;
    @Column(name = "negeri")
    private String negeri;
    @Column(name = "code")
    private String code;
    @Column(name = "fav")
    private boolean fav;
    @Column(name = "downloaded")
    public int downloaded;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNegeri() {
        return negeri;
    }

    public void setNegeri(String negeri) {
        this.negeri = negeri;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    /**
     * Downloads reach next month at most, so a later month was recorded last year and reads as 0,
     * no current data.
     */
    public int getDownloaded() {
        // Calendar.MONTH is 0-based, so the limit is next month in 1-based form: in March (MONTH
        // 2) the limit is 4, so 4 is returned and 5 yields 0.
        return downloaded > Calendar.getInstance().get(Calendar.MONTH) + 2 ? 0 : downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public Waktu loadData(Context context, int monthnum) {
        Waktu waktu = null;
        try {
            // The file name is the area code, an underscore and the month, so code X with monthnum
            // 3 reads files/mysolat/X_3.
            String filepath = context.getFilesDir().getAbsolutePath() + File.separator + "mysolat" + File.separator + code + "_" + monthnum;
            byte[] buffer = new byte[(int) new File(filepath).length()];
            // A missing file throws FileNotFoundException here and bad JSON throws from Gson; both
            // land in the catch and give null.
            BufferedInputStream f = new BufferedInputStream(new FileInputStream(filepath));
            f.read(buffer);
            f.close();

            Gson gson = new Gson();
            waktu = gson.fromJson(new String(buffer), Waktu.class);
        } catch (Exception e) {
            e.printStackTrace();
            waktu = null;
        }
        return waktu;
    }

    public Waktu loadData(Context context) {
        Waktu waktu = null;
        // Calendar.MONTH is 0-based, so +1 gives the 1-based month used in file names.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        try {
            String filepath = context.getFilesDir().getAbsolutePath() + File.separator + "mysolat" + File.separator + code + "_" + month;
            byte[] buffer = new byte[(int) new File(filepath).length()];
            BufferedInputStream f = new BufferedInputStream(new FileInputStream(filepath));
            f.read(buffer);
            f.close();

            Gson gson = new Gson();
            waktu = gson.fromJson(new String(buffer), Waktu.class);
        } catch (Exception e) {
            e.printStackTrace();
            waktu = null;
        }
        return waktu;
    }
}
