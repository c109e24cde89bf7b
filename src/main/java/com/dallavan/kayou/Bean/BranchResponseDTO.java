package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * One sub-branch of a bank as returned by bankinfo/getSubBranch: its name and branch (system) code.
 */
public class BranchResponseDTO implements Serializable {
    private String branchName;
    private String branchCode;

    public BranchResponseDTO() {
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }
}
