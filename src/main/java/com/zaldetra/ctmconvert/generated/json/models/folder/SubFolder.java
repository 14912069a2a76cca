package com.zaldetra.ctmconvert.generated.json.models.folder;

import com.zaldetra.ctmconvert.generated.json.models.base.BaseFolder;

public class SubFolder extends BaseFolder {
}
