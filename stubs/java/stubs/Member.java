// Stand-in for the unavailable web service (see README, "Stand-ins"): the data of its one member.
package stubs;

import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The member the stand-in serves, seeded from stubs/member.json and changed by the requests.
 */
public class Member
{
    public String username;
    public String password;
    public String name;
    public long maximalReceiptFileSize;
    public List<Account> accounts = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Claim> claims = new ArrayList<>();
    public Investments investments = new Investments();
    public String supportPhone;
    public String supportEmail;
    public String supportWebsite;
    public List<Transaction> transactions = new ArrayList<>();
    /** Statements emailed to the member, and the accounts whose card was reported lost. */
    public int statementsSent;
    public List<String> blockedCards = new ArrayList<>();
    /** Set once the member has confirmed their password for the screens that ask for it. */
    public boolean identityVerified;
    public List<Expense> expenses = new ArrayList<>();
    public List<String> identityDocumentIds = new ArrayList<>();
    /** Whether the member's investments are managed on the investments dashboard. */
    public boolean investmentsDashboard;
    public Hsa hsa;
    /** The receipt organizer's receipts, newest first. */
    public List<Receipt> receipts = new ArrayList<>();
    /** Uploaded files by linked resource ID; they live only in memory. */
    public transient Map<String, Upload> uploads = new LinkedHashMap<>();

    public static class Account
    {
        public String name;
        public String balance;
        public String detail;
        /** "HSA" for the account HSA money moves in and out of. */
        public String type;
        public String id;
    }

    /** What the plan allows for moving HSA money, and the member's bank accounts outside it. */
    public static class Hsa
    {
        public boolean contributionsAllowed;
        public boolean distributionsAllowed;
        public String annualLimit;
        public String contributed;
        public List<BankAccount> bankAccounts = new ArrayList<>();
        /** Sessions of the investment site, by cookie value; they live only in memory. */
        public transient Set<String> investmentSessions = new HashSet<>();
    }

    public static class BankAccount
    {
        public String type;
        public String id;
        public String balance;
        public boolean verified;
    }

    public static class Message
    {
        public String title;
        public String body;
        public boolean read;
    }

    public static class Transaction
    {
        public String date;
        public String description;
        public String amount;
    }

    public static class Expense
    {
        public String type;
        public String date;
        public String amount;
        public List<String> receiptIds = new ArrayList<>();
    }

    public static class Claim
    {
        public String amount;
        public String description;
        public List<String> receiptIds = new ArrayList<>();
        /** Receipts of the organizer added to the claim later. */
        public List<String> organizerReceiptIds = new ArrayList<>();
    }

    /** The member's HSA investments: the cash account, its auto-invest thresholds and the funds. */
    public static class Investments
    {
        public String cash;
        public String balanceAsOf;
        /** Auto-invest buys funds with the cash above this many dollars (0: off). */
        public int buyThreshold;
        /** Auto-invest sells funds to keep this many dollars in cash, and buys must leave them (0: off). */
        public int sellThreshold;
        /** While set (yyyy-mm-dd), that side of auto-invest is suspended. */
        public String buyResumeDate;
        public String sellResumeDate;
        public List<Fund> funds = new ArrayList<>();
    }

    public static class Fund
    {
        public String name;
        public String ticker;
        public String balance;
        /** The percent of new money the member elected for this fund. */
        public int election;
        /** A blocked fund can't be sold; blockedMessage says why. */
        public boolean blocked;
        public String blockedMessage;
    }

    public static class Receipt
    {
        public String id;
        public String fileName;
        public String contentType;
        /** ISO date (yyyy-MM-dd) the receipt was added. */
        public String date;
        public String label;
        /** Whether a claim already uses the receipt. */
        public boolean used;
        /** The file of a receipt added through the organizer; seeded receipts have none. */
        public transient byte[] bytes;
    }

    public static class Upload
    {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes)
        {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The member's HSA, or null without one. */
    public Account hsaAccount()
    {
        for (Account account : accounts)
            if ("HSA".equals(account.type) && hsa != null)
                return account;
        return null;
    }

    static Member load(Path file) throws IOException
    {
        return new Moshi.Builder().build().adapter(Member.class).fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }
}
