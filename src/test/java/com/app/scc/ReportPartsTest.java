/*
 * Exercises the job-parts and part-order screens of job 5001, opened from the report hub of
 * appointment 6001, using the ReportTest and AppDriver helpers. Each test first reads the list
 * size and the footer totals. It then adds, edits and deletes rows through the dialog tagged
 * "dialog", checking each toast and the local tables. After SyncService.syncAll it checks the
 * server's export rows. The van stock in PartLocations is checked locally with stock and on the
 * server with serverStock, before and after each change.
 */
package com.app.scc;

import static com.app.scc.AppDriver.*;
import static com.app.scc.AppointmentsTest.db;
import static com.app.scc.AppointmentsTest.dbExec;
import static com.app.scc.ReportTest.*;
import static org.junit.Assert.*;

import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.app.scc.fragment.JobPartFragment;
import com.app.scc.fragment.JobPartsOrderFragment;
import com.app.scc.service.SyncService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Parts used from the van's stock and part orders of a job, reached from the report hub. */
@RunWith(RobolectricTestRunner.class)
public class ReportPartsTest {

    /** Parts used from the van's stock: add (over the stock first), edit, open and delete a quantity "1.00" too; stock and totals follow. */
    @Test
    public void jobPartsKeepTheVanStock() throws Exception {
        MainFragmentActivity a = startLoggedIn();
        // the motor (part 9102) as the office may send it, its quantity with decimals
        dbExec("UPDATE JobPart SET Qty = ? WHERE JobPartId = ?", "1.00", "9102");
        View screen = open(a, openHub(a, "6001"), R.id.relJobParts, JobPartFragment.class);
        ListView list = screen.findViewById(R.id.listJobPart);
        View totals = screen.findViewById(R.id.linBottom);
        // At least two existing rows are required; the part added below is expected at position n,
        // the end of the list.
        int n = list.getAdapter().getCount();
        assertTrue(n >= 2);
        double qty = Double.parseDouble(text(totals, R.id.txtQty)), price = Double.parseDouble(text(totals, R.id.txtPrice));
        // Location 11003 holds the 279838 part used below and 11002 the W10321304 motor, as the
        // stock assertions after each change show.
        int element = stock("11003"), motor = stock("11002");
        int serverElement = serverStock("11003"), serverMotor = serverStock("11002");

        screen.findViewById(R.id.imgAddPart).performClick();
        View add = dialog(a);
        // A part typed in full is checked against its own van stock (none here), not another suggestion's
        type(add, R.id.edtPart, "WPW10190965");
        type(add, R.id.edtQty, "1");
        click(add, R.id.btnSave, "Entered part quantity is out of stock");
        type(add, R.id.edtPart, "279838");
        // Waits until the typed number narrows the suggestion list to a single entry before the
        // quantity is checked against that part's stock.
        waitUntil("the part filter", 5000, () -> ((AutoCompleteTextView) add.findViewById(R.id.edtPart)).getAdapter().getCount() == 1);
        // One more than the van holds is refused, with the stock count named in the toast.
        type(add, R.id.edtQty, "" + (element + 1));
        click(add, R.id.btnSave, "Maximum quantity should be " + element);
        type(add, R.id.edtQty, "2");
        click(add, R.id.btnSave, "Part added successfully");
        // Saving a quantity of 2 takes 2 from the van stock at once, before any upload.
        assertEquals(element - 2, stock("11003"));
        assertEquals(n + 1, list.getAdapter().getCount());

        // Editing the new row from 2 down to 1 returns one unit, leaving stock at element - 1; the
        // footer then shows one unit more than at the start, priced at 64.99.
        row(list, n).findViewById(R.id.txtEdit).performClick();
        View edit = dialog(a);
        type(edit, R.id.edtQty, "1");
        click(edit, R.id.btnSave, "Part updated successfully");
        assertEquals(element - 1, stock("11003"));
        assertEquals(qty + 1, Double.parseDouble(text(totals, R.id.txtQty)), 0.001);
        assertEquals(price + 64.99, Double.parseDouble(text(totals, R.id.txtPrice)), 0.001);

        row(list, at(list, R.id.txtPartNo, "W10321304")).findViewById(R.id.txtEdit).performClick();
        // The edit dialog shows the stored "1.00" as is; Back then closes it with nothing saved,
        // and the wait lasts until no fragment is tagged "dialog".
        assertEquals("1.00", text(dialog(a), R.id.edtQty));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil("the unchanged part to close", 5000, () -> a.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        // Deleting the motor row, once confirmed, returns its one unit to location 11002.
        row(list, at(list, R.id.txtPartNo, "W10321304")).findViewById(R.id.txtDelete).performClick();
        confirm();
        assertEquals("Job part removed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(motor + 1, stock("11002"));

        SyncService.syncAll(a);
        // After the upload, no row waits to be sent and the deleted row 9102 is gone locally too.
        assertEquals("0", db("SELECT COUNT(*) FROM JobPart WHERE is_sync = 0 OR JobPartId = ?", "9102"));
        // On the server 11003 ends down by one (2 taken, 1 returned) and 11002 up by one.
        assertEquals(serverElement - 1, serverStock("11003"));
        assertEquals(serverMotor + 1, serverStock("11002"));
        JSONObject parts = standIn("PointOfService/export-technician-schedule-job-part-data", "Ids", "5001");
        assertNull(row(parts, null, "JobPartId", "9102"));
        String newId = db("SELECT JobPartId FROM JobPart WHERE PartNumber = ? AND JobId = ?", "279838", "5001");
        // The server has no row 9102 and holds the new part under the id it now has locally, with
        // quantity "1".
        assertEquals("1", row(parts, null, "JobPartId", newId).getString("Qty"));
    }

    /** Part orders: an unchanged order closes on Back; add (description missing first), edit, delete, installed. */
    @Test
    public void partOrdersAreAddedEditedDeletedAndInstalled() throws Exception {
        MainFragmentActivity a = startLoggedIn();
        View screen = open(a, openHub(a, "6001"), R.id.relJobPartsOrder, JobPartsOrderFragment.class);
        ListView list = screen.findViewById(R.id.listJobPartOrder);
        View totals = screen.findViewById(R.id.linBottom);
        int n = list.getAdapter().getCount();
        assertTrue(n >= 2);
        double price = Double.parseDouble(text(totals, R.id.txtPrice));
        // Position of the ice maker order, used both for the Back check and later to mark it
        // installed.
        int ice = at(list, R.id.txtPartNo, "WPW10190965");

        row(list, ice).findViewById(R.id.txtEdit).performClick();
        assertEquals("Ice maker assembly", text(dialog(a), R.id.edtDesc));
        DialogFragment shown = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        shown.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil("the unchanged order to close", 5000, () -> a.getSupportFragmentManager().findFragmentByTag("dialog") == null);

        // Adds two identical orders that differ only in description; each first save with no
        // description is refused.
        for (String desc : new String[]{"Washer drain hose", "Spare drain hose"}) {
            screen.findViewById(R.id.imgAddPart).performClick();
            View add = dialog(a);
            click(add, R.id.btnSave, "Please enter description");
            type(add, R.id.edtPart, "DC97-16782A");
            type(add, R.id.edtDesc, desc);
            type(add, R.id.edtQty, "2");
            type(add, R.id.edtPrice, "24.99");
            pick(add.findViewById(R.id.spinnerStatus), "Definite");
            click(add, R.id.btnSave, "Part order added successfully");
        }
        // The first added order (position n) is edited to quantity 3 and the second (n + 1)
        // deleted, so the footer grows by 3 × 24.99 = 74.97.
        assertEquals(n + 2, list.getAdapter().getCount());
        row(list, n).findViewById(R.id.txtEdit).performClick();
        View edit = dialog(a);
        type(edit, R.id.edtQty, "3");
        click(edit, R.id.btnSave, "Part order updated successfully");
        row(list, n + 1).findViewById(R.id.txtDelete).performClick();
        confirm();
        assertEquals(n + 1, list.getAdapter().getCount());
        assertEquals(price + 3 * 24.99, Double.parseDouble(text(totals, R.id.txtPrice)), 0.001);
        // Checking the ice maker row and confirming stores HoldLocation "Instld" on order 9201,
        // the id the query expects for that row.
        row(list, ice).findViewById(R.id.checkConfirm).performClick();
        confirm();
        assertEquals("Instld", db("SELECT HoldLocation FROM PartOrdersQueue WHERE PartOrderQueueId = ?", "9201"));

        SyncService.syncAll(a);
        // AND binds tighter than OR, so this counts rows still unsent or any remaining "Spare
        // drain hose" order of job 5001; both must be zero after the upload.
        assertEquals("0", db("SELECT COUNT(*) FROM PartOrdersQueue WHERE is_sync = 0 OR JobId = ? AND Description = ?", "5001", "Spare drain hose"));
        String newId = db("SELECT PartOrderQueueId FROM PartOrdersQueue WHERE JobId = ? AND Description = ?", "5001", "Washer drain hose");
        JSONObject orders = standIn("PointOfService/export-technician-schedule-part-order-queue-data", "Ids", "5001");
        assertEquals("3", row(orders, null, "PartOrderQueueId", newId).getString("OrderQuantity"));
        // The status "Definite" goes up as OrderStatus "1", and the edited quantity 3 and price
        // 24.99 go up with it.
        assertEquals("1", row(orders, null, "PartOrderQueueId", newId).getString("OrderStatus"));
        assertEquals("24.99", row(orders, null, "PartOrderQueueId", newId).getString("Retail"));
        assertNull(row(orders, null, "Description", "Spare drain hose"));
        assertEquals("Instld", row(orders, null, "PartOrderQueueId", "9201").getString("HoldLocation"));
        // Besides the new HoldLocation, the server keeps the order's earlier hold location in
        // PreviousHoldLocation.
        assertEquals("Van 101 - Tom", row(orders, null, "PartOrderQueueId", "9201").getString("PreviousHoldLocation"));
    }

    /** The van stock of a part location in the app, and at the stand-in. */
    private static int stock(String partLocationId) {
        // Reads the app's stock count for one part location as an int.
        return Integer.parseInt(db("SELECT QuantityInstock FROM PartLocations WHERE PartLocationId = ?", partLocationId));
    }

    private static int serverStock(String partLocationId) throws Exception {
        // The server's QuantityInstock is parsed as a double and cut to an int, so a value sent as
        // "7.0" still reads as 7.
        return (int) Double.parseDouble(row(standIn("PointOfService/export-part-location-data", "Ids", partLocationId),
                null, "PartLocationId", partLocationId).getString("QuantityInstock"));
    }
}
